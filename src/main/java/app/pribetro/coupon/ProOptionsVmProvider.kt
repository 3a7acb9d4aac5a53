package app.pribetro.coupon

import f.a.a.a.y0.l.l0
import k.n.l_2
import p.a.c.k.a

/**
 * This is the lazy initializer for vm, so it runs once, on first access. Qualifier and parameters
 * are passed through unchanged.
 */
class ProOptionsVmProvider(
    private val scope: l_2,
    private val qualifier: a?,
    private val parameters: (() -> Any)?
) : () -> PurchaseViewModel {
    override fun invoke(): PurchaseViewModel {
        return l0.a(
            scope,
            PurchaseViewModel::class,
            qualifier,
            parameters
        )
    }
}
