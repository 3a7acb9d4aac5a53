/*
 * Acts as a lazy initializer that resolves PurchaseViewModel through Koin's getViewModel for the
 * given owner, optional qualifier and optional parameters. Nothing is resolved until it is
 * invoked.
 */
package app.pribetro.coupon

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ProOptionsVmProvider(
    private val scope: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> DefinitionParameters)?
) : () -> PurchaseViewModel {
    override fun invoke(): PurchaseViewModel {
        return scope.getViewModel(
            qualifier,
            clazz = PurchaseViewModel::class,
            parameters = parameters
        )
    }
}
