/*
 * Wraps a single CampaignSchema, exposed read-only as schema, with no behavior.
 */
package app.campaign

import com.daldario.pribetro.campaign.model.CampaignSchema

class CampaignHolder(val schema: CampaignSchema) {
}
