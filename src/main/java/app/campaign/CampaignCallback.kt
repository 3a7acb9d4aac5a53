/*
 * Empty marker interface that CampaignDialogListener extends as a campaign callback.
 */
package app.campaign

interface CampaignCallback
