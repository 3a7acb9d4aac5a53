/*
 * Empty callback type for campaign dialogs, passed to CampaignDialogView.setCallback.
 */
package app.campaign

interface CampaignDialogListener : CampaignCallback {
}
