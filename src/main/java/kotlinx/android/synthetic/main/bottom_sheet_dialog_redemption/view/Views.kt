// The views of layout bottom_sheet_dialog_redemption, as the Kotlin Android Extensions plugin gave them.
package kotlinx.android.synthetic.main.bottom_sheet_dialog_redemption.view

import android.view.View
import android.widget.EditText
import com.daldario.pribetro.R

val View.vRedemptionCode: EditText get() = findViewById(R.id.vRedemptionCode)
val View.vOkForRedemptionCode: View get() = findViewById(R.id.vOkForRedemptionCode)
val View.vDismissRedemption: View get() = findViewById(R.id.vDismissRedemption)
