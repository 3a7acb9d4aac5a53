/*
 * Keeps one process-wide Play Billing client, which connects through startConnection and
 * reconnects whenever the service drops. The connected flag controls the public client property,
 * so callers get null until the setup callback arrives. Purchase updates are forwarded to at most
 * one registered callback, and that callback must be cleared before another can be set. After each
 * setup callback, the active subscriptions are posted to the backend through the user repository's
 * API.
 */
package com.daldario.pribetro.billing

import app.user.repo.UserRepositoryImpl

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.daldario.pribetro.user.UserRepo
import com.daldario.pribetro.user.model.ReqGoogleSubscription

import app.global.globalContext
import app.global.koin

import kotlinx.coroutines.Dispatchers

import timber.log.Timber

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object Billings : PurchasesUpdatedListener {
    /**
     * Built the first time Billings is accessed, with this object set as the purchase listener, so
     * every purchase update arrives in onPurchasesUpdated.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(globalContext)
            .setListener(this)
            .build()

    var connected: Boolean = false
        private set

    /**
     * Returns null while disconnected, so callers such as syncSubscriptions skip their work
     * instead of using a client that is not set up.
     */
    val client: BillingClient? get() = if (connected) billingClient else null

    fun startConnection() {
        // The setup result arrives asynchronously in ClientStateListener, and client stays null
        // until then.
        billingClient.startConnection(ClientStateListener())
    }

    fun clearListener() {
        synchronized(this) {
            purchaseListener = null
        }
    }

    /**
     * Volatile so that onPurchasesUpdated sees writes made under the lock without taking the lock
     * itself.
     */
    @Volatile
    private var purchaseListener: ((responseCode: Int, purchases: List<Purchase>?) -> Unit)? = null
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        // Updates that arrive while no listener is set are dropped.
        purchaseListener?.invoke(responseCode, purchases)
    }

    fun setPurchaseListener(block: (responseCode: Int, purchases: List<Purchase>?) -> Unit) {
        synchronized(this) {
            // Throws IllegalStateException when a listener is already set, so clearListener must
            // be called first.
            check(purchaseListener == null) {
                "There is already a listener, you need to remove it when you want to set"
            }
            purchaseListener = block
        }
    }

    suspend fun syncSubscriptions() {
        // Returns early without posting anything when disconnected, when the query returns no
        // list, or when the list is empty.
        val billingClient = client ?: return
        val subscriptions = billingClient.queryPurchases(SkuType.SUBS).purchasesList ?: return
        val purchases: List<Purchase> = subscriptions.toList()
        if (purchases.isEmpty()) {
            return
        }
        // coroutineScope suspends until every per-purchase post has finished. The posts run in
        // parallel on the IO dispatcher.
        coroutineScope {
            purchases.forEach {
                launch(Dispatchers.IO) {
                    // Failures, including a repository that is not a UserRepositoryImpl, are
                    // logged per purchase, so one failed post does not cancel the others.
                    try {
                        val userRepo = koin.get<UserRepo>()
                        (userRepo as UserRepositoryImpl).api.postGoogleSubscription(
                            ReqGoogleSubscription(it.sku, it.purchaseToken)
                        )
                    } catch (e: Exception) {
                        Timber.d(e)
                    }
                }
            }
        }
    }

    class ClientStateListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResponseCode: Int) {
            Timber.v("onBillingSetupFinished")
            // The BillingClient is ready. You can query purchases here.
            Billings.connected = true
            // The sync runs in GlobalScope, so it is not tied to the lifetime of any caller.
            GlobalScope.launch {
                Billings.syncSubscriptions()
            }
        }

        override fun onBillingServiceDisconnected() {
            Timber.v("onBillingServiceDisconnected")
            // Clearing the flag first makes client return null while the reconnect started below
            // is still pending.
            Billings.connected = false
            // retry
            Billings.billingClient.startConnection(this)
        }
    }

    class BillingNotSetupException(msg: String = "Billing is not initialized yet or the device doesn't support it") :
        Exception(msg)
}
