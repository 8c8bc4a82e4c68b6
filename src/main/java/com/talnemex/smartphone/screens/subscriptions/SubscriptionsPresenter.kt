/*
 * Runs the subscriptions screen. When a view attaches, it loads screen content and stores each
 * emitted value in one ContentState, then re-renders after every change. Each render joins that
 * content with at most one overlay, and a pending PIN request wins over an alert dialog. Product
 * and subscription clicks pass a PIN check before routing to the purchase flow. Pay and
 * unsubscribe clicks go to helpers that send dialog state and router actions back through
 * callbacks.
 */
package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.payments.UnsubscriptionHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsScreenStateInteractor
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenContent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class SubscriptionsPresenter : MvpPresenter<SubscriptionsScreen>(), SubscriptionsActions {
    /**
     * Set by the PIN helper's state callback; while it is non-null, updateView shows the PIN
     * overlay instead of any dialog.
     */
    private var pinInputCallback: PinCodeValidationHelper.State? = null
    private val pinInputHelper = PinCodeValidationHelper(
        viewAttachedChannel,
        { state ->
            pinInputCallback = state
            // Re-rendering here makes the PIN overlay appear or disappear as soon as the helper
            // changes its state.
            updateView()
        },
        { withView { router.showChangePin() } }
    )

    private var alertDialogState: AlertDialogState? = null
    private val purchaseHelper = PurchaseHelper(
        resources,
        pinInputHelper,
        { alertDialogState = it; updateView() },
        { withView { it(router) } }
    )

    private val unsubscriptionHelper = UnsubscriptionHelper(
        resources,
        { alertDialogState = it; updateView() },
        { withView { it(router) } }
    )

    private val observeInteractor = ObserveSubscriptionsScreenStateInteractor()

    /**
     * Starts as loading, so the first render in onViewAttached shows loading until the flow emits
     * or the offline branch sets empty.
     */
    private var content: ContentState<SubscriptionsScreenContent> = ContentState.loading()

    private fun goToProductDetailsAfterPinCheck(id: String) {
        launchWhenAlive {
            pinInputHelper.requestPinIfRequiredForSecurity {
                withView { router.showProductPurchaseFlow(id) }
            }
        }
    }

    private fun updateView() {
        withView {
            render(
                content.map { content ->
                    State(
                        subscriptions = content.subscriptions,
                        products = content.products,
                        overlay = when {
                            // The PIN check comes first, so when both states are set the dialog
                            // stays hidden until the PIN state is cleared.
                            pinInputCallback != null -> OverlayState.Pin(pinInputCallback!!)
                            alertDialogState != null -> OverlayState.Dialog(alertDialogState!!)
                            else -> null
                        }
                    )
                }
            )
        }
    }

    private inner class ContentFlowCollector : FlowCollector<SubscriptionsScreenContent> {
        override suspend fun emit(value: SubscriptionsScreenContent) {
            // Each emission replaces the previous content as a whole, and the overlays are left
            // untouched.
            content = ContentState.content(value)
            updateView()
        }
    }

    override fun onProductClick(item: ProductItem) {
        goToProductDetailsAfterPinCheck(item.id)
    }

    override fun onProductPayButtonClick(item: ProductItem) {
        // The product item is passed together with KEEP_FIRST to launchWhenAlive.
        launchWhenAlive(item, ConflictResolvingStrategy.KEEP_FIRST) {
            purchaseHelper.subscribeImmediatelyOrStartPaymentFlow(item)
        }
    }

    override fun onSubscriptionClick(item: SubscriptionItem) {
        goToProductDetailsAfterPinCheck(item.product.id)
    }

    override fun onUnsubscribeClick(item: SubscriptionItem) {
        launchWhenAlive {
            unsubscriptionHelper.unsubscribe(item)
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Renders the stored state at once, so a reattached view shows the last content and
        // overlay before collection restarts.
        updateView()

        launchWhenViewAttached {
            // If offline mode is not supported, content becomes empty rather than staying in
            // loading. Otherwise the interactor's Rx stream is turned into a Flow and collected
            // inside this view-attached launch.
            OfflineHandler.handle(
                onOfflineModeNotSupported = {
                    content = ContentState.empty()
                    updateView()
                },
                normalLogic = {
                    val observeFlow = observeInteractor.interact(RxUseCases()).toFlow()
                    observeFlow.collect(ContentFlowCollector()::emit)
                }
            )
        }
    }
}
