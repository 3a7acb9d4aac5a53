package app.pribetro.coupon

import f.a.a.a.y0.l.l0
import k.n.l_2
import p.a.c.k.a

/**
 * This is the lazy initializer for redemptionVm and runs once, on first access. Qualifier and
 * parameters are passed through unchanged.
 */
class RedemptionVmProvider(
    private val scope: l_2,
    private val qualifier: a?,
    private val parameters: (() -> Any)?
) : () -> RedeemViewModel {
    override fun invoke(): RedeemViewModel {
        return l0.a(
            scope,
            RedeemViewModel::class,
            qualifier,
            parameters
        )
    }
}
