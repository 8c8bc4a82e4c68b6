/*
 * Presents the subscribe, rent and buy options for a list of seasons and sends the user to the
 * matching purchase screen. At construction, three independent loads fetch rent (TVOD) prices, buy
 * (EST) prices and subscription products per season. When the view attaches, two streams add
 * payment statuses and purchase statuses. Every arrival is stored in its own nullable field and
 * calls updateView, which rebuilds the whole state from whatever has arrived so far. The action
 * methods match a SeasonInfo back to its season by id before routing.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.purchases.AccessState
import com.talnemex.features.purchases.BestPricesInteractor
import com.talnemex.features.purchases.PurchaseStatusInteractor
import com.talnemex.kotlin.extensions.rx.asFlow
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SimplePrice
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect

class SeasonsPurchasesPresenter(private val seasons: List<ContentToPurchase.Season>) : MvpPresenter<SeasonsPurchasesHost>(),
    SeasonsPurchasesActions {
    /**
     * A null field means that data has not arrived yet; updateView needs both price maps and
     * productsById before it renders anything.
     */
    private var rentPrices: Map<String, SimplePrice?>? = null
    private var buyPrices: Map<String, SimplePrice?>? = null
    /**
     * Keyed by season id, because updateView looks it up with s.id; while it is null every
     * purchaseStatus is null.
     */
    private var purchasesByChannelId: Map<String, AccessState>? = null
    private var productsById: Map<String, List<ProductItem>>? = null
    /**
     * While this is null, no season shows an error or a pending payment.
     */
    private var paymentStatuses: Map<ProductIdentity, PaymentStatus>? = null

    // Nothing is shown until prices and products have been loaded
    private fun updateView() {
        val rentPrices = rentPrices ?: return
        val buyPrices = buyPrices ?: return
        val subscriptions = productsById ?: return
        // The title comes from the first season only; an empty season list gives an empty title.
        val number = seasons.firstOrNull()?.seriesTitle.orEmpty()

        val items = seasons.map { s ->
            val products = subscriptions[s.id].orEmpty()
            // Only the first subscription plan of each product is counted, and products with no
            // priced plan are skipped.
            val prices = products.mapNotNull { it.plans.subscriptions.firstOrNull()?.price?.simplePrice }
            val subscriptionPrice = SimplePrice.cheapest(prices)
            // Collects every identity that can have a payment for this season, e.g. products p1
            // and p2 for season s give Subscription(p1), Subscription(p2), Purchase(s).
            val identities = products.map { ProductIdentity.Subscription(it.id) } + ProductIdentity.Purchase(s.id)
            val statuses = identities.mapNotNull { paymentStatuses?.get(it) }
            // When several identities have failed, the first Error in the identity order above is
            // the one reported.
            val subscriptionError = statuses.filterIsInstance<PaymentStatus.Error>().firstOrNull()
            val isProcessingSubscription = statuses.any { it is PaymentStatus.Pending }

            SeasonInfo(
                id = s.id,
                number = s.number,
                subscriptionOptions = subscriptionPrice?.let { SubscriptionOptions(it, products.singleOrNull()) },
                rentPrice = rentPrices[s.id],
                purchasePrice = buyPrices[s.id],
                error = subscriptionError,
                hasPendingPayment = isProcessingSubscription,
                purchaseStatus = purchasesByChannelId?.get(s.id)
            )
        }

        // Each call pushes a complete new state that replaces the previous one.
        withView {
            setClickListener(
                SeasonsPurchasesState(
                    title = number,
                    seasons = items
                )
            )
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Renders at once from anything the init loads finished before the view attached.
        updateView()
        launchWhenViewAttached {
            OfflineHandler.runHandlingOffline {
                // Each emission replaces the whole status map and re-renders.
                PaymentStatusManager.observeAllStatuses().asFlow().collect {
                    paymentStatuses = it.data
                    updateView()
                }
            }
        }
        launchWhenViewAttached {
            OfflineHandler.runHandlingOffline {
                PurchaseStatusInteractor.observePurchaseStatuses(seasons).asFlow().collect {
                    purchasesByChannelId = it
                    updateView()
                }
            }
        }
    }

    /**
     * These loads run once per presenter, apart from view attachment, and can finish in any order.
     */
    init {
        runWhilePresenterAlive {
            OfflineHandler.runHandlingOffline {
                rentPrices = BestPricesInteractor.fetchBestPrices(seasons, PaymentPlan.RentPlan.Type.TVOD)
                updateView()
            }
        }
        runWhilePresenterAlive {
            OfflineHandler.runHandlingOffline {
                buyPrices = BestPricesInteractor.fetchBestPrices(seasons, PaymentPlan.RentPlan.Type.EST)
                updateView()
            }
        }
        runWhilePresenterAlive {
            OfflineHandler.runHandlingOffline {
                // One request per season is started with async so they run concurrently; toMap
                // keeps the last entry for a repeated id.
                productsById = seasons.map { s ->
                    async {
                        s.id to ApiSubscriptions().getProductsByResourceIds(listOf(s.id))
                            .map { it.map { ProductItem.fromDto(it) } }
                            .await()
                    }
                }.map { it.await() }.toMap()
                updateView()
            }
        }
    }

    override fun subscribe(info: SeasonInfo) {
        // With a single known product, the user goes straight to that product's purchase flow.
        val product = info.subscriptionOptions?.onlyProduct
        if (product != null) {
            withView {
                router.showProductPurchaseFlow(product.id)
            }
        } else {
            // An id that matches no season is ignored.
            val season = seasons.firstOrNull { it.id == info.id } ?: return
            withView {
                router.doProductByContent(season)
            }
        }
    }

    override fun rent(info: SeasonInfo) {
        val item = seasons.firstOrNull { it.id == info.id } ?: return
        withView {
            // TVOD here matches the type used to load rentPrices.
            router.showRentsByContentType(item, PaymentPlan.RentPlan.Type.TVOD)
        }
    }

    override fun purchase(info: SeasonInfo) {
        val item = seasons.firstOrNull { it.id == info.id } ?: return
        withView {
            // EST here matches the type used to load buyPrices.
            router.showRentsByContentType(item, PaymentPlan.RentPlan.Type.EST)
        }
    }
}
