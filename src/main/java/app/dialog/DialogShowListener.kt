/*
 * Once the dialog is shown, fills its message view from a resource and makes the OK and Cancel
 * views dismiss it before calling the handler.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.daldario.pribetro.R

class DialogShowListener(
  val message: Int,
  val handler: (Int) -> Unit
) : DialogInterface.OnShowListener {

  override fun onShow(dialog: DialogInterface?) {
    // The cast throws if the shown interface is not a Dialog.
    dialog as Dialog

    dialog.findViewById<TextView>(R.id.vMessage)
      .setText(message)

    // The handler receives 0 for OK and 1 for Cancel.
    dialog.findViewById<View>(R.id.vOk)
      .setOnClickListener {
        dialog.dismiss()
        handler(0)
      }

    dialog.findViewById<View>(R.id.vCancel)
      .setOnClickListener {
        dialog.dismiss()
        handler(1)
      }
  }
}
