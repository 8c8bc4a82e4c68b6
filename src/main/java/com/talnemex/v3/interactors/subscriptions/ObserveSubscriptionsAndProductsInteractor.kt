/*
 * Builds the combined list of user subscriptions and products, with per-product payment status and
 * unsubscribe-in-progress flags. Signed-in users get a merge of four timestamped streams.
 * Accumulated payment statuses and unsubscribe ids are kept between emissions and dropped once
 * newer subscription data arrives. Signed-out users get the products with an empty subscription
 * list. All state belongs to the instance, so separate instances do not share it.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.AccessTokenStore
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsAndProducts
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single

class ObserveSubscriptionsAndProductsInteractor(
        private val loadProducts: () -> Single<List<ProductItem>>
) : ObservableUseCase<SubscriptionsAndProducts, RxUseCases> {
    /**
     * Ids from unsubscribe snapshots; the set is cleared only when subscription data is at least
     * as new as the latest snapshot.
     */
    private val latestUnsubscribeInProgress: MutableSet<String> = hashSetOf()
    private val actualProductsStatuses: MutableMap<ProductIdentity, PaymentStatus> = hashMapOf()
    /**
     * The last subscriptions emission, replayed to later subscribers.
     */
    private var subscriptionsState: WithTimestamp<List<SubscriptionItem>>? = null
    /**
     * Products are loaded once per instance, and the same Single is reused for every interact
     * call.
     */
    private val productsCache = RxSingleCache {
        loadProducts()
    }

    override fun interact(params: RxUseCases): Observable<SubscriptionsAndProducts> =
            if (AccessTokenStore.hasAccessToken()) {
                observeSubscriptionsAndProducts()
            } else {
                productsCache
                        .getOrCreateSingle()
                        .toObservable()
                        .map(::wrapProducts)
            }

    private fun observeSubscriptionsAndProducts(): Observable<SubscriptionsAndProducts> {
        // startWith re-emits the last known subscriptions, so a new subscriber gets data at once
        // instead of waiting for the next refresh.
        val subscriptions = SubscriptionsInteractor
                .observeSubscriptions()
                .doOnNext { setSubscriptionsState(it) }
                .let {
                    subscriptionsState?.let { savedState -> it.startWith(savedState) } ?: it
                }
        val products = productsCache
                .getOrCreateSingle()
                .toObservable()

        return Observable.combineLatest(
                subscriptions,
                products,
                SubscriptionsManager.observeUnsubscribing(),
                PaymentStatusManager.observeAllStatuses(),
                { subscriptionsTs, productsTs, unsubscribeTs, payStatusesTs ->
                    combineSubscriptionsAndProducts(subscriptionsTs, productsTs, unsubscribeTs, payStatusesTs)
                }
        )
    }

    private fun combineSubscriptionsAndProducts(
            subscriptionsTs: WithTimestamp<List<SubscriptionItem>>,
            productsTs: List<ProductItem>,
            unsubscribeTs: WithTimestamp<Set<String>>,
            payStatusesTs: WithTimestamp<Map<ProductIdentity, PaymentStatus>>
    ): SubscriptionsAndProducts {
        // Reads the accumulated map, not just the current snapshot, so older statuses count until
        // they are cleared.
        fun getActualPaymentStatus(product: ProductIdentity): PaymentStatus? = actualProductsStatuses[product]
        fun isActualProgressUnsubscribe(id: String) = with(latestUnsubscribeInProgress) { contains(id) }

        // Subscriptions data that is at least as new drops the previously collected states
        if (subscriptionsTs.timestamp >= unsubscribeTs.timestamp) {
            latestUnsubscribeInProgress.clear()
        }

        if (subscriptionsTs.timestamp >= payStatusesTs.timestamp) {
            actualProductsStatuses.clear()
        }

        // The current snapshot is merged in after any clearing, so its own entries always survive.
        actualProductsStatuses.putAll(payStatusesTs.data)
        latestUnsubscribeInProgress.addAll(unsubscribeTs.data)

        val showingSubscription = subscriptionsTs.data
                .filter { subscription ->
                    val payStatus = getActualPaymentStatus(ProductIdentity.Subscription(subscription.product.id))
                    // A subscription without access that has a pending payment is hidden until the
                    // payment resolves.
                    subscription.isAccessGranted || payStatus !is PaymentStatus.Pending
                }
                .map { item ->
                    item.copy(cancelingInProgress = isActualProgressUnsubscribe(item.id))
                }
        val showingProducts = productsTs
                .let { products ->
                    val paidProducts = showingSubscription.map { it.product.id }.toSet()
                    products.map { product ->
                        product.copy(
                                paymentStatus = paidProducts.takeIf { product.id in it }?.let { PaymentStatus.Purchased }
                                        ?: getActualPaymentStatus(ProductIdentity.Subscription(product.id))
                                        ?: PaymentStatus.Idle
                        )
                    }
                }
        return SubscriptionsAndProducts(showingSubscription, showingProducts)
    }

    private fun wrapProducts(products: List<ProductItem>) = SubscriptionsAndProducts(emptyList(), products)

    private fun setSubscriptionsState(state: WithTimestamp<List<SubscriptionItem>>) {
        subscriptionsState = state
    }
}
