/*
 * Empty service interface, bound in Koin to CampaignServiceImpl as a singleton.
 */
package app.campaign

interface CampaignService
