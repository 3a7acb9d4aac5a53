package app.pribetro.coupon

import androidx.core.widget.ContentLoadingProgressBar
import app.account.ViewIds
import k.v.s

/**
 * Click listeners are bound only when no exception is passed, so a failure leaves them unbound.
 */
internal suspend fun redeemWatcher(handler: ProOptionsActivity2.ProductErrorHandler, exception: Throwable?) {
    s.a {
        val loading = handler.activity.findCachedViewById(ViewIds.vInitLoading) as ContentLoadingProgressBar
        loading.a()
        if (exception == null) {
            handler.activity.bindClickListeners()
        }
    }
}
