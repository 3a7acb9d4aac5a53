package com.daldario.pribetro.billing

import app.user.repo.UserRepositoryImpl

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.ReqGoogleSubscription

import core.util.AppGlobals

import f.s.f_2

import g.a.r0

import r.a.a

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Single app-wide billing client; it also receives purchase updates and forwards them to at most
 * one listener.
 */
object Billings : PurchasesUpdatedListener {
    /**
     * Built on first access to Billings; throws if the app context is not available yet.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(AppGlobals.appContext() ?: throw IllegalArgumentException("Please provide a valid Context."))
            .setListener(this)
            .build()

    var connected: Boolean = false
        private set

    /**
     * Null until setup finishes and again after a disconnect; callers then skip their work.
     */
    private val billingClient0: BillingClient? get() = if (connected) billingClient else null

    fun startConnection() {
        billingClient.startConnection(ClientStateListener())
    }

    fun clearListener() {
        synchronized(this) {
            purchaseListener = null
        }
    }

    @Volatile
    private var purchaseListener: ((responseCode: Int, purchases: List<Purchase>?) -> Unit)? = null
    /**
     * Updates that arrive with no listener set are dropped.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        purchaseListener?.invoke(responseCode, purchases)
    }

    /**
     * Throws IllegalStateException if a listener is already set; call clearListener first.
     */
    fun setPurchaseListener(block: (responseCode: Int, purchases: List<Purchase>?) -> Unit) {
        synchronized(this) {
            check(purchaseListener == null) {
                "There is already a listener, you need to remove it when you want to set"
            }
            purchaseListener = block
        }
    }

    suspend fun syncSubscriptions() {
        val billingClient = billingClient0 ?: return
        val subscriptions = billingClient.queryPurchases(SkuType.SUBS).purchasesList ?: return
        val purchases: List<Purchase> = f_2.b(subscriptions)
        if (purchases.isEmpty()) {
            return
        }
        // Waits for every post; each failure is caught on its own, so one failed post does not
        // cancel the others.
        coroutineScope {
            purchases.forEach {
                launch(r0.b) {
                    try {
                        val userRepo = AppGlobals.koinApplication().koin.get<UserRepo>()
                        (userRepo as UserRepositoryImpl).api.postGoogleSubscription(
                            ReqGoogleSubscription(it.b(), it.a())
                        )
                    } catch (e: Exception) {
                        a.d.a(e)
                    }
                }
            }
        }
    }

    class ClientStateListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResponseCode: Int) {
            a.d.c("onBillingSetupFinished")
            // The BillingClient is ready. You can query purchases here.
            Billings.connected = true
            // Sync runs in GlobalScope, not inside the setup callback.
            GlobalScope.launch {
                Billings.syncSubscriptions()
            }
        }

        override fun onBillingServiceDisconnected() {
            a.d.c("onBillingServiceDisconnected")
            Billings.connected = false
            // retry
            Billings.billingClient.startConnection(this)
        }
    }

    class BillingNotSetupException(msg: String = "Billing is not initialized yet or the device doesn't support it") :
        Exception(msg)
}
