/*
 * Refreshes privileges, copies the fetched membership into the view model's membership, then waits
 * two seconds before returning.
 */
package app.pribetro.coupon

import app.privilege.PrivilegeRepositoryImpl
import app.util.update
import kotlinx.coroutines.delay

internal suspend fun loadingCoroutine(task: PurchaseViewModel.PaymentResultTask) {
    val viewModel = task.viewModel
    (viewModel.privilegeRepo as PrivilegeRepositoryImpl).fetchPrivileges()

    val oldMembership = viewModel.membership
    // This is read only after the fetch above completes.
    val newMembership = (viewModel.privilegeRepo as PrivilegeRepositoryImpl).getMembership()

    oldMembership.update(newMembership)

    delay(2000)
}
