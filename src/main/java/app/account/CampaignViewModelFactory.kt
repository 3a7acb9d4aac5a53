/*
 * Supplies a Koin definition that builds a CampaignViewModel from the CampaignService it resolves
 * from the current scope.
 */
package app.account

import app.campaign.CampaignService
import app.campaign2.CampaignViewModel
import org.koin.core.definition.Definition

val campaignViewModelFactory: Definition<CampaignViewModel> = {
  CampaignViewModel(get<CampaignService>())
}
