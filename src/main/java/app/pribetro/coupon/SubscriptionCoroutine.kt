/*
 * Creates an order through the user repository from the product's payment channel and payment; if
 * either is null, it returns null.
 */
package app.pribetro.coupon

import app.user.repo.UserRepositoryImpl
import com.daldario.pribetro.user.model.RespOrder

internal suspend fun subscriptionCoroutine(task: PurchaseViewModel.OrderPurchaseTask): RespOrder? {
    val channel = task.product.paymentChannel ?: return null
    val payment = task.product.payment ?: return null

    return (task.viewModel.userRepo as UserRepositoryImpl).createOrder(channel, payment)
}
