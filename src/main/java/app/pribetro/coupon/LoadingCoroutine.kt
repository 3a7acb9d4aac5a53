package app.pribetro.coupon

import app.privilege.PrivilegeRepository2
import f.a.a.a.y0.l.l0
import k.v.s

internal suspend fun loadingCoroutine(task: PurchaseViewModel.PaymentResultTask) {
    val viewModel = task.viewModel
    (viewModel.privilegeRepo as PrivilegeRepository2).fetchPrivileges()

    // Privileges are fetched first so the repository holds the new membership, while the view
    // model still holds the old one.
    val oldMembership = viewModel.getMembership()
    val newMembership = (viewModel.privilegeRepo as PrivilegeRepository2).getMembership()

    s.a(oldMembership, newMembership)

    l0.a(2000)
}
