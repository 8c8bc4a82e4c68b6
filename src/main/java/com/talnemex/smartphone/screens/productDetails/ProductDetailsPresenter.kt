/*
 * Presenter for a product details screen. On creation it loads the product and selects its first
 * subscription plan. While signed in, it fetches details for the selected plan, and on each view
 * attach it watches the product's purchase status. Every callback writes to the mutable fields
 * below and then calls updateView, which rebuilds one ProductDetailsState from all of them.
 * Purchases and unsubscriptions go through helpers that report dialog state back into the same
 * fields and reach the router only through withView. paymentStarted becomes true inside the
 * subscribe callback, and closing on back or on completed subscription only works after that.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.api.AccessTokenStore
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.payments.UnsubscriptionHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.PlanDetails
import com.talnemex.features.products.ProductInfo
import com.talnemex.features.products.ProductInfoLoader
import com.talnemex.features.products.ProductStatus
import com.talnemex.features.products.ProductStatusProvider
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.AuthEventSender
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/**
 * closeOnSubscription and closeOnBack only have an effect once paymentStarted is true, so neither
 * closes a screen where no payment was begun.
 */
@Suppress("ComplexRedundantLet")
class ProductDetailsPresenter(
    productId: String,
    private val getProduct: ProductInfoLoader,
    private val promoCode: PromoCodeItem?,
    private val closeOnSubscription: Boolean,
    private val closeOnBack: Boolean
) : MvpPresenter<ProductDetailsScreen>(), ProductDetailsCallbacks {

    /**
     * Kept so that onViewAttached can start observing the purchase status of this product.
     */
    private val productId: String = productId

    /**
     * Its status stream is subscribed anew in onViewAttached and feeds purchaseStatus.
     */
    private val productRepository = ProductStatusProvider()

    /**
     * Pin entry state is stored in pinInputResult and drawn as an overlay by updateView; asking to
     * change the pin just goes back through the router.
     */
    private val pinInputHelper =
        PinCodeValidationHelper(viewAttachedChannel, renderState = {
            pinInputResult = it
            updateView()
        }, goToChangePin = {
            withView { router.goBack() }
        })

    /**
     * Shares the alertDialog field with unsubscriptionHelper, so whichever helper writes last
     * decides the dialog shown.
     */
    private val purchaseHelper = PurchaseHelper(
        resources,
        pinInputHelper,
        updateDialogState = {
            alertDialog = it
            updateView()
        }
    ) { callback ->
        withView { callback(router) }
    }

    private val unsubscriptionHelper = UnsubscriptionHelper(
        resources,
        updateDialogState = {
            alertDialog = it
            updateView()
        }
    ) { callback ->
        withView { callback(router) }
    }

    private var productInfo: ProductInfo? = null
    private var purchaseStatus: ProductStatus? = null
    private var planDetails: PlanDetails? = null
    private var alertDialog: AlertDialogState? = null
    private var pinInputResult: PinCodeValidationHelper.State? = null
    /**
     * onPaymentMethodClick looks up the plan by this id, while selectedPlan keeps the object so
     * onViewAttached can fetch its details again.
     */
    private var selectedPlanId: String? = null
    private var selectedPlan: PaymentPlan.SubscriptionPlan? = null

    /**
     * Set by the OfflineHandler prepare steps and cleared in their finish steps.
     */
    private var loading = false
    private var paymentStarted = false

    init {
        launchWhenAlive {
            OfflineHandler.handle(
                prepare = {
                    loading = true
                    updateView()
                },
                finish = {
                    loading = false
                    productInfo = getProduct.loadProduct.await()
                    // Select the default plan, or just redraw when there is none
                    productInfo?.plans
                        ?.subscriptions?.firstOrNull()
                        ?.also { onPlanSelected(it) }
                        ?: updateView()
                }
            )
        }
    }

    /**
     * Returns true only when the screen is set to close on subscription, a payment was started
     * here, and the status is Subscribed with an active and paid subscription. In that case the
     * selection is cleared and the view is closed, and callers then skip their redraw.
     */
    private fun closeOnSubscriptionCompleted(): Boolean {
        val status = purchaseStatus
        return if (status != null && closeOnSubscription && paymentStarted && status is ProductStatus.Subscribed) {
            val status = status.subscription
            if (status.isActive &&
                status.isPaid
            ) {
                planDetails = null
                selectedPlanId = null
                withView { onClosed() }
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Does nothing when auth is disabled, so planDetails stays null and the plan selection stage
     * shows no payment methods.
     */
    private fun updateSelectedPlanDetailsIfAuthorized(plan: PaymentPlan.SubscriptionPlan) {
        if (AccessTokenStore.isAuthEnabled()) {
            launchWhenViewAttached(GetPlanDetails) {
                OfflineHandler.handle(
                    finish = {
                        planDetails = GetPlanDetails.get(plan)
                        updateView()
                    }
                )
            }
        }
    }

    // The state is read when the render runs on the main thread, so a render posted from a
    // background task never shows older fields than one posted after it.
    private fun updateView() = withView {
        // Nothing is rendered before loading starts or a product exists; for example, right after
        // construction loading is false and productInfo is null.
        if (loading || productInfo != null) {
            // paymentStage is null while the status is unknown, or when an in-progress plan id
            // matches none of the product's subscriptions.
            val paymentStage = when (val product = purchaseStatus) {
                is ProductStatus.Subscribed -> {
                    PaymentStage.Subscribed(product.subscription)
                }
                is ProductStatus.PurchaseInProgress -> {
                    productInfo?.plans?.subscriptions?.firstOrNull { plan ->
                        plan.id == product.planId
                    }?.let { plan ->
                        PaymentStage.Pending(plan)
                    }
                }
                is ProductStatus.AvailableForSubscription -> {
                    // Pairs the status error with the product plans; this yields null while
                    // productInfo is not loaded.
                    productInfo?.plans?.let { product.error to it }?.let { (error, data) ->

                        PaymentStage.PlanSelection(
                            data,
                            selectedPlanId,
                            planDetails?.paymentMethods, planDetails?.conflictNames,
                            error
                        )
                    }
                }
                null -> null
            }

            render(
                ProductDetailsState(
                    productInfo,
                    paymentStage,
                    loading,
                    when {
                        // When pin entry and a dialog are both pending, the pin overlay wins.
                        pinInputResult != null -> OverlayState.PinOverlay(pinInputResult!!)
                        alertDialog != null -> OverlayState.DialogOverlay(alertDialog!!)
                        else -> null
                    }
                )
            )
        }
    }


    /**
     * Picking the current plan again is ignored. Otherwise the old planDetails are cleared first,
     * so the previous plan's payment methods are never drawn next to the new selection.
     */
    override fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan) {
        if (selectedPlanId != plan.id) {
            selectedPlanId = plan.id
            selectedPlan = plan
            planDetails = null
            updateView()
            updateSelectedPlanDetailsIfAuthorized(plan)
        }
    }

    /**
     * Without auth, this only sends a cancel event. With exactly one method the payment starts at
     * once; with zero or several methods nothing happens here.
     */
    override fun showPaymentMethods(methods: List<PaymentMethodItem>) {
        if (!AccessTokenStore.isAuthEnabled()) {
            AuthEventSender.sendCancelEvent()
        } else {
            if (methods.size == 1) {
                onPaymentMethodClick(methods[0])
            }
        }
    }

    override fun onUnsubscribeClick() {
        // Only a Subscribed status can be cancelled; any other status returns without action.
        val alreadyPurchased = purchaseStatus as? ProductStatus.Subscribed ?: return
        launchWhenAlive(unsubscriptionHelper) {
            unsubscriptionHelper.unsubscribe(alreadyPurchased.subscription)
        }
    }

    /**
     * Returns true when it closed the screen itself, meaning the back press was handled.
     */
    fun handleBackPressed(): Boolean {
        return if (closeOnBack && paymentStarted) {
            withView { onClosed() }
            true
        } else {
            false
        }
    }

    /**
     * Needs a loaded product and a selected plan id that matches one of its subscriptions;
     * otherwise the click is dropped.
     */
    override fun onPaymentMethodClick(method: PaymentMethodItem) {
        productInfo?.let { productInfo ->
            productInfo.plans.subscriptions
                .find {
                    it.id == selectedPlanId
                }
                ?.let { plan ->
                    launchWhenAlive(plan, ConflictResolvingStrategy.KEEP_FIRST) {
                        purchaseHelper.subscribe(
                            ProductItem(
                                productInfo.id,
                                productInfo.description.name,
                                productInfo.plans
                            ),
                            plan,
                            promoCode,
                            isPaymentPlanAccepted = false,
                            isWarningShown = false,
                            isDetailsShown = true,
                            paymentMethod = method
                        ) {
                            // Marked before the check, so a status that is already Subscribed
                            // closes the screen right away.
                            paymentStarted = true

                            closeOnSubscriptionCompleted()
                        }
                    }
                }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        // Plan details are fetched again on each attach, because the earlier fetch was bound to
        // the previous view.
        selectedPlan?.let {
            updateSelectedPlanDetailsIfAuthorized(it)
        }

        launchWhenViewAttached {
            OfflineHandler.handle(
                prepare = {
                    loading = true
                    updateView()
                },
                finish = {
                    loading = false
                    updateView()
                    runWhenViewAttached(
                        productRepository.observeProductStatus(productId).toTask(onNext = {
                            purchaseStatus = it
                            if (!closeOnSubscriptionCompleted()) {
                                updateView()
                            }
                        })
                    )
                }
            )
        }
    }

    override fun onMoreInfoClick() {
        withView {
            // Without a loaded product, the click does nothing.
            productInfo?.let {
                router.showProductDescription(it)
            }
        }
    }
}
