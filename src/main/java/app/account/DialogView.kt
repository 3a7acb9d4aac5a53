/*
 * Lets state callbacks drive a dialog without depending on its concrete class.
 */
package app.account

interface DialogView {
    fun setProgress(messageId: Int)

    fun setMessage(message: CharSequence)

    fun dismiss()

    fun show()
}
