/*
 * Runs a store purchase from product lookup through payment report, and loads the membership and
 * the two offered products for display. The flow goes querySkuDetails, then launchBillingFlow,
 * then onPurchasesUpdated, which posts the purchase to the server. purchase and fetchOrder wrap
 * the order and payment-result steps in StatefulJob objects that report PurchaseState values.
 * purchase stores the chosen Product in pendingProduct so that fetchOrder can log it later, so
 * purchase must run first. Results reach the UI through the LiveData fields, written with
 * app.util.update.
 */
package app.pribetro.coupon

import timber.log.Timber
import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.StatefulJob
import app.account.UiState
import app.analytics2.TemplateAnalytics
import app.global.globalContext
import app.util.update
import app.util.withMain
import app.privilege.PrivilegeRepository
import app.user.repo.UserRepositoryImpl
import app.util.ToastUtil
import app.viewmodel.BaseViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.daldario.pribetro.R
import com.daldario.pribetro.billing.Billings
import com.daldario.pribetro.privilege.model.Membership
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.ProOption
import com.daldario.pribetro.user.model.ReqGoogleSubscription
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseViewModel(
    context: Context,
    val userRepo: UserRepo,
    val privilegeRepo: PrivilegeRepository
) : BaseViewModel() {

    /**
     * Exposed as read-only LiveData but created as MutableLiveData, so only this class writes them
     * through update; loadMembership fills products and selectedProducts.
     */
    val products: LiveData<Product> = MutableLiveData()
    val selectedProducts: LiveData<Product> = MutableLiveData()
    val purchaseResult: LiveData<Unit> = MutableLiveData()

    /**
     * Must be assigned before launchBillingFlow reaches its main-thread step, or the lateinit
     * access throws.
     */
    lateinit var activity: Activity

    /** Product of the running purchase; reported when the payment succeeds. */
    private var pendingProduct: Product? = null

    /**
     * When billing is not connected, it posts a message and exception pair to errorLiveData and
     * does not query. If Billings.client is null, the safe call skips the query without any
     * feedback.
     */
    fun querySkuDetails(sku: String, skuType: String, orderId: String) {
        val skuIds = listOf(sku)
        if (!Billings.connected) {
            val err = Billings.BillingNotSetupException()
            val msg = err.message ?: globalContext.getString(R.string.error_something_went_wrong)
            errorLiveData.update(msg to err)
            return
        }

        val listener = SkuDetailsResponseListener { responseCode, detailList ->
            when (responseCode) {
                BillingClient.BillingResponse.OK -> {
                    // Only the first returned detail starts a billing flow, and a null or empty
                    // list does nothing.
                    detailList?.let {
                        it.firstOrNull()?.let {
                            launchBillingFlow(it, orderId)
                        }
                    }
                }
                BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED -> {
                    ToastUtil.showResource(R.string.tips_current_play_store_not_support)
                }
                BillingClient.BillingResponse.SERVICE_DISCONNECTED -> {
                    ToastUtil.showResource(R.string.tips_cannot_connect_google_play_service)
                }
                BillingClient.BillingResponse.USER_CANCELED -> {
                    ToastUtil.showResource(R.string.tips_purchasing_be_cannceled)
                }
                BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> {
                    ToastUtil.showResource(R.string.tips_purchasing_no_network)
                }
                else -> {
                    // Any other response code is shown to the user inside the formatted error
                    // string.
                    ToastUtil.show(globalContext.getString(R.string.tips_purchasing_error, responseCode))
                }
            }
        }
        Billings.client?.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build(),
            listener
        )
    }

    /**
     * Returns the launched Job. It stops before opening the store UI when checkUnlimitedPrivilege
     * returns false.
     */
    fun launchBillingFlow(detail: SkuDetails, orderId: String): Job = launch {
        val flowParams = BillingFlowParams.newBuilder()
        flowParams.setSku(detail.sku)
        flowParams.setType(detail.type)

        val unlimitedPrivilege = userRepo.checkUnlimitedPrivilege()
        if (!unlimitedPrivilege) {
            Timber.i("There is no email")
            return@launch
        }

        val uid = (userRepo as UserRepositoryImpl).userCache.userInfo?.uid
        val json = JsonObject()
        // A null uid is written by Gson as a JSON null, not skipped.
        json.addProperty("uid", uid)
        json.addProperty("orderId", orderId)

        // The uid and order id travel with the purchase as a JSON payload
        flowParams.setAccountId(json.toString())
        // The billing UI needs the activity, so this call is moved to the main thread.
        withMain {
            Billings.client?.launchBillingFlow(activity, flowParams.build())
        }
    }

    /**
     * Only an OK response is handled, and only its first purchase is sent. Other codes and empty
     * lists are ignored. purchaseResult emits only after postGoogleSubscription returns, so a
     * failing call leaves it unset.
     */
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                purchases?.let {
                    it.firstOrNull()?.let { purchase ->
                        launch {
                            Timber.v("sku = ${purchase.sku}")
                            (userRepo as UserRepositoryImpl).api.postGoogleSubscription(ReqGoogleSubscription(purchase.sku, purchase.purchaseToken))
                            purchaseResult.update(Unit)
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts status 0, runs the subscription step on IO, and runs the order step on the main thread
     * only when that step returns a non-null result. Status 1 is posted either way, always with
     * isLogin false.
     */
    fun purchase(product: Product): StatefulJob {
        val stateLiveData = MutableLiveData<UiState>()
        return StatefulJob(stateLiveData, launch {
            pendingProduct = product
            stateLiveData.postValue(PurchaseState(0, false))
            val subscription = withContext(Dispatchers.IO) {
                subscriptionCoroutine(OrderPurchaseTask(this@PurchaseViewModel, product))
            }
            if (subscription != null) {
                withMain {
                    orderSubscriptionCoroutine(subscription, OrderPurchaseTask(this@PurchaseViewModel, product))
                }
            }
            stateLiveData.postValue(PurchaseState(1, false))
        })
    }

    /**
     * Logs a payment event built from pendingProduct, with missing values sent as empty strings.
     * It then posts status 0, waits for loadingCoroutine on IO, and posts status 1 with isLogin
     * true only when the cached user has an email.
     */
    fun fetchOrder(sourceType: String?, sourceId: String?): StatefulJob {
        val stateLiveData = MutableLiveData<UiState>()
        return StatefulJob(stateLiveData, launch {
            val name = pendingProduct?.name
            val price = pendingProduct?.priceText
            val channel = pendingProduct?.paymentChannel
            val (source, sourceDetail) = TemplateAnalytics.buildTemplateEntry(sourceType ?: "", sourceId)
            // The event name and property keys are kept exactly as escaped literals.
            TemplateAnalytics.logEvent(
                "\u652f\u4ed8\u6210\u529f",
                "\u540d\u79f0" to (name ?: ""),
                "source" to source,
                "source\u8be6\u60c5" to sourceDetail,
                "\u4ef7\u683c" to (price ?: ""),
                "\u652f\u4ed8\u65b9\u5f0f" to (channel ?: "")
            )
            stateLiveData.postValue(PurchaseState(0, false))
            withContext(Dispatchers.IO) {
                loadingCoroutine(PaymentResultTask(this@PurchaseViewModel))
            }
            val hasEmail = (userRepo as UserRepositoryImpl).userCache.userInfo?.email != null
            stateLiveData.postValue(PurchaseState(1, hasEmail))
        })
    }

    /**
     * originalPrice is kept only when proPrice.discount is true. priceText joins the unit before
     * the price, so unit "X" and price "10" give "X10". paymentChannel starts null and is set
     * elsewhere.
     */
    suspend fun buildProduct(option: ProOption): Product {
        val proPrice = withContext(Dispatchers.IO) {
            userRepo.getAvailablePrice(option)
        }
        val description = withContext(Dispatchers.IO) {
            userRepo.formatRemark(proPrice)
        }
        return Product(
            proPrice.localizedOriginalPrice.takeIf { proPrice.discount },
            description,
            proPrice.localizedUnit,
            proPrice.priceRemark?.content,
            proPrice.payment,
            proPrice.localizedUnit + proPrice.localizedPrice,
            option.name,
            null
        )
    }

    /**
     * Privileges are fetched before the membership is read. A valid membership is published at
     * once and no products are built.
     */
    fun loadMembership(): Job = launch {
        privilegeRepo.fetchPrivileges()
        val membership = async(Dispatchers.IO) {
            privilegeRepo.getMembership()
        }.await()
        if (membership?.isValid == true) {
            this@PurchaseViewModel.membership.update(membership)
            return@launch
        }

        val options = withContext(Dispatchers.IO) {
            userRepo.getProOptions()
        }

        val productJob = async {
            // single throws when no option or several options carry this id. That failure ends
            // this async and, with it, the launched job.
            options.single { it.id == 11 }.let {
                products.update(buildProduct(it))
            }
        }

        val selectedJob = async {
            options.single { it.id == 12 }.let {
                selectedProducts.update(buildProduct(it))
            }
        }
        // Waits for both products to be published, then publishes the membership even when it is
        // null or invalid.
        joinAll(productJob, selectedJob)
        this@PurchaseViewModel.membership.update(membership)
    }

    /**
     * Declared after loadMembership but initialised with the other properties at construction, so
     * it exists before any method runs.
     */
    val membership: LiveData<Membership> = MutableLiveData()

    /**
     * The display values of one offer. paymentChannel is a var so the payment method can be filled
     * in after buildProduct returns.
     */
    data class Product(
        val originalPrice: String?,
        val remark: String,
        val unit: String,
        val priceRemark: String?,
        val payment: String?,
        val priceText: String?,
        val name: String?,
        var paymentChannel: String?
    )

    /** The product being bought, for the order steps. */
    class OrderPurchaseTask(val viewModel: PurchaseViewModel, val product: Product)

    /** The purchase whose payment result is awaited. */
    class PaymentResultTask(val viewModel: PurchaseViewModel)

    /** Status is 0 while the job runs and 1 once it has finished. */
    class PurchaseState(val status: Int, val isLogin: Boolean) : UiState

}
