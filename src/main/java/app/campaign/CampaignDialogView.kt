package app.campaign

/**
 * Abstraction over the campaign dialog, driven through show, refresh and dismiss.
 */
interface CampaignDialogView {
    fun setCallback(callback: CampaignDialogListener)

    fun dismiss()

    fun show()

    fun refresh()

    fun onShown()
}
