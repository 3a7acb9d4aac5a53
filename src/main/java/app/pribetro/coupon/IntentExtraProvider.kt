/*
 * Reads a string extra from the activity's intent for a lazy delegate: index 0 gives sourceId, any
 * other index gives sourceType.
 */
package app.pribetro.coupon

import android.app.Activity

class IntentExtraProvider(
    private val index: Int,
    private val activity: Activity
) : () -> String? {
    override fun invoke(): String? {
        return when (index) {
            0 -> activity.intent.getStringExtra("sourceId")
            else -> activity.intent.getStringExtra("sourceType")
        }
    }
}
