/*
 * Contract for a campaign dialog view that takes a CampaignDialogListener callback.
 */
package app.campaign

interface CampaignDialogView {
    fun setCallback(controller: CampaignDialogListener)

    fun dismiss()

    fun show()

    fun refresh()

    fun onShown()
}
