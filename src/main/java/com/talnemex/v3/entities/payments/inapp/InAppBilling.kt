/*
 * Manages subscription purchases through the Play Billing client. One BillingClient is created
 * lazily and connected on demand. startPayment launches the purchase flow and records a
 * PendingPurchase keyed by SKU; the purchase listener later removes that entry, acknowledges the
 * purchase and hands it to PaymentProcessor for validation. Each profile change resets the client,
 * then either waits for the network to reconnect or revalidates all owned subscriptions for the
 * new user. The validated user id is stored in a preference so the same user is not revalidated.
 */
package com.talnemex.v3.entities.payments.inapp

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.talnemex.analytics.PaymentInfo
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.Rx
import com.talnemex.kotlin.extensions.rx.subscribeCompletable
import com.talnemex.kotlin.extensions.rx.subscribeObservable
import com.talnemex.kotlin.extensions.rx.subscribeSingle
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.utils.lifecycle.helpers.ActivityReadyRunner
import com.talnemex.v3.entities.payments.PaymentMethodsManager
import com.talnemex.v3.entities.payments.PaymentProcessor
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.InAppPaymentMethod
import app.android.preferences.StringPreference
import rx.Completable
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

object InAppBilling {

    /**
     * Holds what validation needs for a flow started here; the SKU is kept as the map key, not in
     * this object.
     */
    private class PendingPurchase(val productId: String, val plan: PaymentPlan.SubscriptionPlan, val analyticInfo: PaymentInfo)

    /**
     * Changed only through setBillingReady, so it reflects the outcome of the latest setup
     * callback.
     */
    private var connected: Boolean = false
    /**
     * Created on the first connect and reused after that; resetBilling and disconnect null it so
     * the next connect builds a fresh client.
     */
    private var billingClient: BillingClient? = null
    /**
     * Non-null while waiting for the network, which stops a second wait from being started.
     */
    private var availabilitySubscription: Subscription? = null

    /**
     * An entry is added only when launchBillingFlow returns OK. It is removed when a PURCHASED
     * purchase whose first SKU matches arrives. A repeated startPayment for the same SKU
     * overwrites the earlier entry.
     */
    private val pendingPurchases = ConcurrentHashMap<String, PendingPurchase>()
    private val purchaseListener = PurchasesUpdatedListener { billingResult, list -> onPurchasesUpdated(billingResult, list) }
    /**
     * Set only after every owned purchase of that user finished validating without error;
     * forceValidatePurchases clears it to force another run.
     */
    private val lastValidatedUser = StringPreference("last_user_with_checked_inapp")

    /**
     * startConnection is called on every call, even when the client is already ready; the listener
     * receives the client and the setup response code.
     */
    private fun connect(listener: ((BillingClient, Int) -> Unit)? = null) {
        val ready = billingClient
                ?: createBillingClient().also { billingClient = it }
        ready.startConnection(BillingSetupCallback(listener, ready))
    }

    /**
     * Connects to the billing service once the network is available, unless already connected or waiting
     */
    fun checkServiceBillingAvailabilityIfNeeded() {
        // Does nothing if a wait is already pending or setup already succeeded.
        if (availabilitySubscription == null && !connected) {
            availabilitySubscription = ConnectionManager
                    .waitUntilOnline()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeCompletable {
                        // Called with no listener, so this only refreshes the connected flag
                        // through the setup callback.
                        connect()
                        availabilitySubscription = null
                    }
        }
    }

    fun disconnect() {
        LogTv.d(this, "disconnect")
        // The client is ended and dropped only when ready; a client that is not ready is kept as
        // it is.
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    fun forceValidatePurchases() {
        ProfileCache.getCurrentProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeSingle {
                    // Clearing the stored id first lets validatePurchasesForUser pass its
                    // changed-user check even for the same profile.
                    lastValidatedUser.value = null
                    validatePurchasesForUser(it?.id)
                }
    }

    fun isBillingReady() = connected

    fun initOnForeground() {
        // Each emitted profile id goes to resetBilling; a null profile maps to a null id.
        ActivityReadyRunner.runWhenActivityReady {
            ProfileCache
                    .currentProfileChanges()
                    .map { it?.id }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeObservable { user -> resetBilling(user) }
        }
    }

    /**
     * Every client built here reports purchase updates to the shared purchaseListener, and so to
     * onPurchasesUpdated.
     */
    private fun createBillingClient(): BillingClient {
        return BillingClient
                .newBuilder(TvApplication.instance)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build()
    }

    private fun formatResult(result: BillingResult): String {
        return "(code: ${result.responseCode}, message: '${result.debugMessage}')"
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        LogTv.d(this, "purchasesUpdated ${formatResult(result)}, size: ${purchases?.size}")
        // ITEM_ALREADY_OWNED counts as success. An empty or null list falls back to the owned
        // subscriptions from queryPurchases. Only PURCHASED purchases with a pending entry are
        // validated here, and the validation result is ignored.
        if (result.responseCode == BillingResponseCode.OK || result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            (purchases?.takeIf(List<Purchase>::isNotEmpty) ?: billingClient?.queryPurchases(BillingClient.SkuType.SUBS)?.purchasesList)
                    ?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.forEach { purchase ->
                        val pendingPurchase = pendingPurchases.remove(purchase.skus.first())
                        // A null entry means the purchase was not started by startPayment in this
                        // process, so it is skipped.
                        if (pendingPurchase != null) {
                            validateInApp3(purchase, pendingPurchase, billingClient)
                                    .subscribeCompletable {}
                        }
                    }
        }
    }

    /**
     * Looks up one subscription SKU and passes on the first result. On a non-OK code or an empty
     * list, the listener is never called and the caller gets no signal.
     */
    private fun querySkuDetails(client: BillingClient, skuId: String, listener: (SkuDetails) -> Unit) {
        LogTv.d(this, "querySkuDetails for '$skuId'")
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(skuId))
                .setType(BillingClient.SkuType.SUBS)
                .build()
        client.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
            LogTv.d(this, "querySkuDetails res: ${billingResult.responseCode}, size: ${skuDetailsList?.size}")
            if (billingResult.responseCode == BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                LogTv.d(this, "querySkuDetails skuDetailsList: " + skuDetailsList.first().title)
                listener(skuDetailsList.first())
            }
        }
    }

    fun startPayment(productId: String, plan: PaymentPlan.SubscriptionPlan, method: InAppPaymentMethod, analyticInfo: PaymentInfo) {
        // Returns silently if there is no activity or it is finishing; the activity captured here
        // is used later in the callback.
        val activity = ActivityHolder.getCurrentActivity().takeIf { it?.isFinishing == false } ?: return
        // Order of steps: UI thread, connect, SKU lookup on OK, launch the flow, then record the
        // pending entry.
        runOnUiWithConnectedService { client ->
            LogTv.d(this, "startPayment")
            querySkuDetails(client, method.sku) { skuDetails ->
                LogTv.d(this, "querySkuDetails (sku: ${skuDetails.sku}, title: ${skuDetails.title} )")
                val billingResult = client.launchBillingFlow(activity,
                        BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .build()
                )
                LogTv.d(this, "launchBillingFlow res: ${formatResult(billingResult)}")
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // For example, method.sku "s1" stores pendingPurchases["s1"]; a later purchase
                    // whose skus.first() is "s1" removes and validates it.
                    pendingPurchases[method.sku] = PendingPurchase(productId, plan, analyticInfo)
                }
            }
        }
    }

    /**
     * Ensure that client is connected to a service and run at UI thread
     */
    private fun runOnUiWithConnectedService(task: (BillingClient) -> Unit) {
        // The task runs inside the setup callback, so it may run after this call returns.
        ThreadUtils.runOnUiThread { runWhenConnected(task) }
    }

    /**
     * Each call starts a new connection attempt. The task runs only on an OK code, and other codes
     * are dropped.
     */
    private fun runWhenConnected(task: (BillingClient) -> Unit) {
        connect { client, billingResult ->
            if (billingResult == BillingResponseCode.OK) {
                task(client)
            }
        }
    }

    private fun setBillingReady(isReady: Boolean) {
        // The cache is cleared only on a transition, such as false to true after setup, or true to
        // false in resetBilling.
        val changed = isReady != connected
        connected = isReady
        if (changed) {
            PaymentMethodsManager.clearCache()
        }
    }

    /**
     * The acknowledgement is sent right away, not when the Completable is subscribed. A null
     * pendingPurchase, as on the revalidation path, gives null product, plan and analytics info. A
     * purchase that is not PURCHASED completes without validation.
     */
    private fun validateInApp3(purchase: Purchase, pendingPurchase: PendingPurchase?, client: BillingClient?): Completable {
        LogTv.d(this, "validateInApp", purchase.skus.firstOrNull())
        return if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (client != null && client.isReady) {
                acknowledgePurchase(client, purchase)
            }
            return PaymentProcessor.validateInApp(
                    purchase.originalJson,
                    purchase.signature,
                    pendingPurchase?.let { ProductIdentity.Subscription(it.productId) },
                    pendingPurchase?.plan,
                    pendingPurchase?.analyticInfo
            )
        } else {
            Completable.complete()
        }
    }

    private fun validatePurchasesForUser(userId: String?) {
        // Null, blank or already validated ids do nothing.
        if (!userId.isNullOrBlank() && userId != lastValidatedUser.value) {
            runOnUiWithConnectedService { client ->
                LogTv.d(this, "load products for new user")
                Rx.single { client.queryPurchases(BillingClient.SkuType.SUBS) }
                        .flatMapObservable {
                            LogTv.d(this, "products loaded with code:", it.responseCode)
                            // A non-OK code or a null list gives an empty stream. That stream
                            // still completes, so the user is recorded as validated.
                            if (it.responseCode == BillingResponseCode.OK && it.purchasesList != null) {
                                LogTv.d(this, "loaded ${it.purchasesList?.size} products")
                                Observable.from(it.purchasesList)
                            } else {
                                Observable.empty<Purchase>()
                            }
                        }
                        .doOnError { LogTv.d(this, "load products for new user: error", it) }
                        .flatMap {
                            // Purchases from the query are validated without pending info.
                            validateInApp3(it, null, client).toObservable<Any?>()
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted { lastValidatedUser.value = userId }
                        .subscribeObservable {}
            }
        }
    }

    private fun onAcknowledged(result: BillingResult) {
        LogTv.d(this, "AcknowledgePurchase: ${formatResult(result)}")
    }

    private fun acknowledgePurchase(client: BillingClient, purchase: Purchase) {
        LogTv.d(this, "handlePurchase (state: ${purchase.purchaseState}, acknowledged: ${purchase.isAcknowledged})")
        // Already acknowledged purchases, and purchases that are not PURCHASED, are skipped; the
        // callback only logs.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            client.acknowledgePurchase(params) { result -> onAcknowledged(result) }
        }
    }

    private fun resetBilling(userId: String?) {
        val lastUser = lastValidatedUser.value
        LogTv.d(this, "resetBilling", "currentUser - $userId", "lastUser - $lastUser")
        // Dropping the reference makes the next connect create a new client, and the ready flag
        // goes false.
        billingClient = null
        setBillingReady(false)
        // A null id differing from the stored one goes to validatePurchasesForUser, which ignores
        // it, so no reconnect is started in that case.
        if (userId == lastUser) {
            checkServiceBillingAvailabilityIfNeeded()
        } else {
            // Validate purchases if the user changed
            validatePurchasesForUser(userId)
        }
    }

    /**
     * Keeps the client it was started for, so the listener gets that instance even if
     * billingClient was replaced in the meantime.
     */
    private class BillingSetupCallback(private val listener: ((BillingClient, Int) -> Unit)?, private val client: BillingClient) : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) {
            LogTv.d(this, "onBillingSetupFinished ${formatResult(result)} (sync)")
            // The connected flag follows the setup outcome, while the listener gets the raw
            // response code.
            setBillingReady(result.responseCode == BillingResponseCode.OK)
            listener?.invoke(client, result.responseCode)
        }

        /**
         * Only logs; the connected flag is left unchanged.
         */
        override fun onBillingServiceDisconnected() {
            LogTv.d(this, "onBillingServiceDisconnected (sync)")
        }
    }
}
