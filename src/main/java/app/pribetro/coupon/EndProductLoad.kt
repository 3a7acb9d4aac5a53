/*
 * Ends a product load on the main thread: hides the initial loading spinner, then binds click
 * listeners.
 */
package app.pribetro.coupon

import androidx.core.widget.ContentLoadingProgressBar
import app.account.ViewIds
import app.util.withMain

internal suspend fun endProductLoad(handler: BaseProOptionsActivity.ProductLoadHandler, exception: Throwable?) {
    withMain {
        val loading = handler.activity.findViewById(ViewIds.vInitLoading) as ContentLoadingProgressBar
        loading.hide()
        // A failed load leaves listeners unbound.
        if (exception == null) {
            handler.activity.bindClickListeners()
        }
    }
}
