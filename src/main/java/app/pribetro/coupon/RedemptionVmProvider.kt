/*
 * Acts as a lazy initializer that resolves RedeemViewModel through Koin's getViewModel for the
 * given owner, optional qualifier and optional parameters. Resolution happens only when it is
 * invoked.
 */
package app.pribetro.coupon

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class RedemptionVmProvider(
    private val scope: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> RedeemViewModel {
    override fun invoke(): RedeemViewModel {
        return scope.getViewModel(
            qualifier,
            clazz = RedeemViewModel::class,
            parameters = parameters
        )
    }
}
