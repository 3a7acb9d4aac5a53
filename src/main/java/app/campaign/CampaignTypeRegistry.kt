/*
 * Fixed, immutable map from the single campaign type key to NoOpCheck.
 */
package app.campaign

import app.sync.check.web.NoOpCheck
import java.util.Collections

object CampaignTypeRegistry {
    val types: Map<String, NoOpCheck> = Collections.singletonMap("butter", NoOpCheck)
}
