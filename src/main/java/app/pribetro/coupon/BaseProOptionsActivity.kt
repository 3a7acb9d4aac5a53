/*
 * Drives the screen where the user picks a paid option, buys it or redeems a code. onStart
 * registers observers for the purchase view model's products, errors, membership and purchase
 * result, then starts the load. A retry or a later start only reloads and does not register again.
 * A tap on an option goes to the subclass's onProductSelected. A purchase result leads to
 * startPayment, which fetches an order tagged with the intent's source extras, and the subclass
 * also supplies the membership observer attached to both view models.
 */
package app.pribetro.coupon

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.account.ViewState
import app.analytics2.TemplateAnalytics
import app.pribetro.coupon.PurchaseViewModel.PurchaseState
import app.pribetro.coupon.PurchaseViewModel.Product
import app.util.userMessage
import app.util.ToastUtil
import com.androidadvance.topsnackbar.TSnackbar
import com.daldario.pribetro.R
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.web.WebActivity
import com.daldario.pribetro.util.hideKeyboard
import com.daldario.pribetro.util.showKeyboard
import kotlinx.coroutines.CompletionHandler
import kotlinx.android.synthetic.main.activity_pro_options.*
import kotlinx.android.synthetic.main.bottom_sheet_dialog_redemption.view.*
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException
import java.net.UnknownHostException

abstract class BaseProOptionsActivity : AppCompatActivity() {

    /**
     * Fetched through Koin on first access, with this activity as the view model store owner, so
     * both view models outlive configuration changes the way any ViewModel does.
     */
    val vm: PurchaseViewModel by lazy(ProOptionsVmProvider(this, null, null))
    private val redemptionVm: RedeemViewModel by lazy(RedemptionVmProvider(this, null, null))

    /**
     * Read from the launching intent on first access: index 1 reads the sourceType extra and index
     * 0 the sourceId extra, and either is null when the extra is absent.
     */
    val sourceType: String? by lazy(IntentExtraProvider(1, this))
    val sourceId: String? by lazy(IntentExtraProvider(0, this))
    private var snackbar: TSnackbar? = null

    abstract fun onProductSelected(product: Product)

    abstract fun createMembershipObserver(): Observer<Membership>

    open fun bindClickListeners() {
        // OR-ing keeps the existing paint flags and only adds the underline.
        vNormalLogin.setPaintFlags(vNormalLogin.getPaintFlags() or (Paint.UNDERLINE_TEXT_FLAG))
        // Each option passes its product on only once its LiveData holds a value, so a tap before
        // the load has delivered anything does nothing.
        vAnnuallyOption.setOnClickListener { vm.products.value?.let { onProductSelected(it) } }
        vTrialOption.setOnClickListener { vm.selectedProducts.value?.let { onProductSelected(it) } }
        vRedemption.setOnClickListener { showRedemptionDialog() }
        vPrivacy.setOnClickListener { WebActivity.openUrl(this, getString(R.string.privacy_url)) }
        vTerms.setOnClickListener { WebActivity.openUrl(this, getString(R.string.terms_url)) }
        vBack.setOnClickListener { finish() }
    }

    private fun loadProducts() {
        vInitLoading.show()
        // The handler runs when the load job ends, with a null cause on success or the throwable
        // that ended the job otherwise.
        vm.loadMembership().invokeOnCompletion(ProductLoadHandler(this))
    }

    fun purchase(product: Product) {
        // A state status of 0 shows the loading view, and any other status dismisses it, so the
        // spinner stays up until a later state arrives.
        vm.purchase(product)
            .observe(this) { loading, state ->
                if ((state as PurchaseState).status == 0) {
                    loading.show()
                } else {
                    loading.dismiss()
                }
            }
    }

    private fun showRedemptionDialog() {
        val view = View.inflate(this, R.layout.bottom_sheet_dialog_redemption, null)
        val builder = AlertDialog.Builder(this)
            .setView(view)
        val dialog = builder.create()

        // Hides the keyboard however the dialog closes, whether through the dismiss button, a
        // successful redemption or a back press.
        dialog.setOnDismissListener { hideKeyboard(view.vRedemptionCode) }

        view.vOkForRedemptionCode.setOnClickListener {
            val code = view.vRedemptionCode.text.toString()
            // A blank code never reaches the view model and gets the empty-code toast instead.
            if (code.isNotBlank() && code.isNotEmpty()) {
                // Loading hides the keyboard and shows the loading view, and Ready closes the
                // dialog. A failure shows a toast only when it is an HttpException with a non-null
                // userMessage; any other failure shows nothing.
                redemptionVm.redeem(code)
                    .observe(this) { loading, status ->
                        when (status) {
                            ViewState.Loading -> {
                                hideKeyboard(view.vRedemptionCode)
                                loading.show()
                            }
                            ViewState.Ready -> {
                                hideKeyboard(view.vRedemptionCode)
                                dialog.dismiss()
                            }
                            is ViewState.Failure -> {
                                (status.throwable as? HttpException)?.let { it.userMessage() }
                                    ?.let { ToastUtil.show(it) }
                            }
                        }
                    }
            } else {
                ToastUtil.show(getString(R.string.error_empty_redemption))
            }
        }

        view.vDismissRedemption.setOnClickListener {
            hideKeyboard(view.vRedemptionCode)
            dialog.dismiss()
        }

        // The dialog is shown first so its field is on screen when it takes focus and the keyboard
        // is requested.
        dialog.show()
        view.vRedemptionCode.requestFocus()
        showKeyboard(view.vRedemptionCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_options)
        // Hands the activity to the view model before onStart begins any load.
        vm.activity = this

        // A missing sourceType becomes an empty string, while a missing sourceId passes through as
        // null.
        val (source, sourceDetail) = TemplateAnalytics.buildTemplateEntry(sourceType ?: "", sourceId)
        TemplateAnalytics.logEvent(
            "pro解锁页pv",
            "source" to source,
            "source详情" to sourceDetail
        )
    }

    override fun onStart() {
        super.onStart()
        // The observers below stay from the first start, so a restart only reloads the products.
        if (vm.products.hasObservers()) return loadProducts()

        // Each error is a pair of message and cause. An UnknownHostException gets an indefinite
        // snackbar whose retry calls loadProducts again, and any other error shows its message as
        // a toast.
        vm.errorLiveData.observe(this) {
            if (it.second is UnknownHostException) {
                snackbar = TSnackbar.make(
                    findViewById(android.R.id.content),
                    R.string.tips_request_fail_and_retry,
                    TSnackbar.LENGTH_INDEFINITE
                ).setAction(R.string.button_retry) { loadProducts() }
                snackbar?.show()
            } else {
                ToastUtil.show(it.first)
            }
        }

        // Shows the annual option and strikes through its original price, formatted with the
        // product's unit, only when that price is present.
        vm.products.observe(this) {
            vAnnuallyOption.visibility = View.VISIBLE
            if (it.originalPrice != null) {
                vAnnuallyOriginalPrice.visibility = View.VISIBLE
                vAnnuallyOriginalPrice.text =
                    getString(R.string.format_money, it.unit, it.originalPrice)
                vAnnuallyOriginalPrice.paintFlags =
                    vAnnuallyOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                vAnnuallyOriginalPrice.visibility = View.GONE
            }
            vAnnuallyRemark.text = it.remark

            // setText returns Unit, which is non-null, so the run branch hides the view only when
            // priceRemark is null.
            it.priceRemark?.let(vAnnuallyPriceRemark::setText)
                ?: run { vAnnuallyPriceRemark.visibility = View.GONE }
        }
        // Each view model gets its own observer instance from the subclass, so a membership coming
        // from a purchase or from a redemption goes through the same handling.
        vm.membership.observe(this, createMembershipObserver())
        redemptionVm.membership.observe(this, createMembershipObserver())
        // Same handling as the products observer, applied to the trial option's views.
        vm.selectedProducts.observe(this) {
            vTrialOption.visibility = View.VISIBLE
            if (it.originalPrice != null) {
                vTrialOriginalPrice.visibility = View.VISIBLE
                vTrialOriginalPrice.text =
                    getString(R.string.format_money, it.unit, it.originalPrice)
                vTrialOriginalPrice.paintFlags =
                    vTrialOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                vTrialOriginalPrice.visibility = View.GONE
            }
            vTrialRemark.text = it.remark

            it.priceRemark?.let(vTrialPriceRemark::setText)
                ?: run { vTrialPriceRemark.visibility = View.GONE }
        }
        // Any emitted purchase result, whatever its value, starts the payment step.
        vm.purchaseResult.observe(this) { startPayment() }

        loadProducts()
    }

    open fun startPayment() {
        // The order carries the source extras. Status 0 shows the loading view with the
        // waiting-for-payment text, and any other status dismisses it.
        vm.fetchOrder(sourceType, sourceId).observe(this) { loading, state ->
            if ((state as PurchaseState).status == 0) {
                loading.show()
                loading.setProgress(R.string.waiting_payment)
            } else {
                loading.dismiss()
            }
        }
    }

    /**
     * Ends the products' load: the loading view hides, and the options become clickable when the
     * load did not fail.
     */
    class ProductLoadHandler(val activity: BaseProOptionsActivity) : CompletionHandler {
        override fun invoke(cause: Throwable?) {
            // runBlocking holds the thread that completes the load job until endProductLoad
            // returns.
            runBlocking { endProductLoad(this@ProductLoadHandler, cause) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The snackbar from the last unknown-host error is indefinite, so it is dismissed here
        // rather than left showing.
        snackbar?.let {
            it.dismiss()
        }
    }

}
