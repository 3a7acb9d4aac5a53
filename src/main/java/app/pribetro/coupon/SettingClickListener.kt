/*
 * Forwards any click on a view to the settings action of the holder's activity.
 */
package app.pribetro.coupon

import android.view.View

class SettingClickListener(private val holder: BaseProOptionsActivity.SettingHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        BaseProOptionsActivity.onSettingClick(holder.activity)
    }
}
