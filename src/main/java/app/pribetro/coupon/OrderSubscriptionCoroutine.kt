/*
 * Queries "subs" SKU details for an order's charge data and id.
 */
package app.pribetro.coupon

import com.daldario.pribetro.user.model.RespOrder

fun orderSubscriptionCoroutine(order: RespOrder, task: PurchaseViewModel.OrderPurchaseTask) {
    task.viewModel.querySkuDetails(order.charge.data, "subs", order.id)
}
