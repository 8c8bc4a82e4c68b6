/*
 * Drives a screen that lists products to buy, either to disable ads or for one piece of content,
 * and the companion factories fix which mode applies. The mode decides the title, the optional
 * season subtitle and where products are loaded from. While the view is attached, product updates
 * are collected, stored and rendered, and the screen finishes once any product has a subscription.
 * The PIN and purchase helpers report back through callbacks that store their result and call
 * updateView, which rebuilds the whole state from the stored fields.
 */
package com.talnemex.smartphone.screens.productsSelection

import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.smartphone.R
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsAndProductsInteractor
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionsAndProducts
import kotlinx.coroutines.flow.collect

class ProductsSelectionPresenter private constructor(
    private val mode: PresenterMode
) : MvpPresenter<ProductsSelectionContract>(), ProductsSelectionActions {

    private var products: SubscriptionsAndProducts? = null
    private var alertDialog: AlertDialogState? = null
    private var pinCodeResult: PinCodeValidationHelper.State? = null

    /**
     * Content mode uses the content's own title, and ads mode uses a fixed resource string.
     */
    private val title = when (mode) {
        is PresenterMode.ContentMode -> mode.content.title
        PresenterMode.AdsDisableMode -> resources.getString(R.string.ad_disable_ads)
    }

    /**
     * Only Season content gets a subtitle, for example season number 3 formatted into
     * season_title_format; every other case yields null.
     */
    private val seasonTitle = (mode as? PresenterMode.ContentMode)?.content?.let { content ->
        if (content is ContentToPurchase.Season) {
            resources.getString(R.string.season_title_format, content.number.toString())
        } else {
            null
        }
    }

    /**
     * In ads mode the config must load first, because the product lookup needs its
     * adsDisableProductId. Content mode queries by the single content id. Both modes map the DTOs
     * to ProductItem.
     */
    private val observeSubscriptionsAndProducts = ObserveSubscriptionsAndProductsInteractor {
        when (mode) {
            PresenterMode.AdsDisableMode -> ConfigManager.configAsync
                .toSingle()
                .flatMap { ApiSubscriptions().getProductsWithAddOn(it.adsDisableProductId) }
                .map { it.map(ProductItem.Companion::fromDto) }
            is PresenterMode.ContentMode -> ApiSubscriptions()
                .getProductsByResourceIds(listOf(mode.content.id))
                .map { it.map(ProductItem.Companion::fromDto) }
        }
    }

    /**
     * The first callback stores the PIN state and redraws, and the second navigates back when a
     * view is present.
     */
    private val pinInputHelper = PinCodeValidationHelper(
        viewAttachedChannel,
        {
            pinCodeResult = it
            updateView()
        },
        {
            withView {
                router.goBack()
            }
        })

    /**
     * Shares pinInputHelper so purchases can ask for a PIN. Dialog changes are stored and redrawn,
     * and router actions run only through withView.
     */
    private val purchaseHelper = PurchaseHelper(
        resources,
        pinInputHelper,
        {
            alertDialog = it
            updateView()
        },
        { callback ->
            withView { callback(router) }
        }
    )

    override fun onViewAttached() {
        super.onViewAttached()
        launchWhenViewAttached {
            // Each emission replaces the stored products entirely before redrawing.
            observeSubscriptionsAndProducts.interact(RxUseCases()).toFlow().collect { productsResult ->
                products = productsResult
                updateView()
                // Nothing left to choose once a subscription for any product exists
                if (products?.hasSubscriptionForAnyProduct() == true) {
                    suspendWithView {
                        finish()
                    }
                }
            }
        }
    }

    override fun onProductClick(product: ProductItem) {
        launchWhenAlive {
            // The purchase flow opens only after the PIN check passes or isn't needed.
            pinInputHelper.requestPinIfRequiredForSecurity {
                withView {
                    router.showProductPurchaseFlow(product.id)
                }
            }
        }
    }

    override fun onProductPayButtonClick(product: ProductItem) {
        launchWhenAlive(product, ConflictResolvingStrategy.KEEP_FIRST) {
            purchaseHelper.subscribeImmediatelyOrStartPaymentFlow(product)
        }
    }

    private fun updateView() = withView {
        // Because the state is rebuilt from the stored fields, callbacks can arrive in any order.
        // A pending PIN state takes precedence over a dialog, and if both are null there is no
        // overlay.
        showState(
            ProductsSelectionState(
                title = title,
                products = products?.products,
                overlay = pinCodeResult?.let { ProductsSelectionOverlay.PinOverlay(it) }
                    ?: alertDialog?.let { ProductsSelectionOverlay.DialogOverlay(it) },
                subtitle = seasonTitle
            )
        )
    }

    private sealed class PresenterMode {
        object AdsDisableMode : PresenterMode()
        class ContentMode(val content: ContentToPurchase) : PresenterMode()
    }

    /**
     * The constructor is private, so these factories are the only way to pick a mode.
     */
    companion object {
        fun forAdsDisable() = ProductsSelectionPresenter(PresenterMode.AdsDisableMode)
        fun forContent(content: ContentToPurchase) = ProductsSelectionPresenter(PresenterMode.ContentMode(content))
    }
}
