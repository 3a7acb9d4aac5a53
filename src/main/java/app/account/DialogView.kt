package app.account

/**
 * StatefulJob hands its CancelableJobDialog to state callbacks as this type.
 */
interface DialogView {
    fun setProgress(progress: Int)

    fun setMessage(message: CharSequence)

    fun dismiss()

    fun cancel()
}
