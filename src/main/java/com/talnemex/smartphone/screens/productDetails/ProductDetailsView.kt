/*
 * Turns a ProductDetailsState into the product details screen: an offline label, a banner or a
 * plain toolbar, and one RecyclerView whose items are rebuilt on every render call. The payment
 * section of that list depends on which PaymentStage the state holds. After the list is built,
 * render applies the overlay: a PIN state is passed to pinCodeHolder or cleared with null, and a
 * dialog state is shown through dialogHolder or the current dialog is dismissed. Clicks from view
 * holders go through the nullable presenter or the router. Property initializers run top to
 * bottom, and the init block runs last, after the adapter and views exist.
 */
package com.talnemex.smartphone.screens.productDetails

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.google.android.material.appbar.AppBarLayout
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.productDetails.description.FeaturedFooterViewHolder
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.holders.FeaturedBannerHolder
import com.talnemex.v3.items.FeaturedProductDescriptionItem
import com.talnemex.v3.items.FeaturedProductFooterItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.PaymentButtonItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.UnauthorizedButtonItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.PaymentMethodViewHolder as PaymentButtonViewHolder
import com.talnemex.v3.viewholders.PaymentPlanViewHolder
import com.talnemex.v3.viewholders.PaymentErrorViewHolder
import com.talnemex.v3.viewholders.SubscriptionViewHolder

/**
 * The view receives state through render and reports user actions to the presenter set on MvpView.
 */
class ProductDetailsView(
    override val router: Router,
    inflater: LayoutProvider,
    private val activity: Activity,
    private val dialogHolder: ScreenDialogsHolder,
    fragmentManager: FragmentManager
) : MvpView<ProductDetailsCallbacks>(), ProductDetailsScreen {

    override fun render(state: ProductDetailsState) {
        // The label shows only when the screen is offline and no product info was loaded. If info
        // is present, the cached content is shown without the label.
        offlineLabel.setVisible(state.isOffline && state.info == null)

        state.info?.let { info ->
            toolbar.title = info.description.name
            toolbarNoBanner.title = info.description.name

            // Exactly one of appBar and toolbarNoBanner is visible, and both titles are kept in
            // step so either one is correct.
            val isBannerShown = info.banner != null
            info.banner?.let(bannerHolder::bind)
            appBar.setVisible(isBannerShown)
            toolbarNoBanner.setVisible(isBannerShown.not())

            // At most one of the two buttons is non-null; see resolvePaymentPair.
            val (paymentButton, unauthorizedButton) = this.resolvePaymentPair(state)

            // Each cast yields null unless the stage matches, so only the sections for the current
            // stage reach the list.
            val subscription = (state.stage as? PaymentStage.Subscribed)?.subscription
            val pendingPlan = (state.stage as? PaymentStage.Pending)?.plan

            val paymentError = (state.stage as? PaymentStage.PlanSelection)?.paymentError
            val plansSelectionItem = (state.stage as? PaymentStage.PlanSelection)?.let {
                PlansListItem(
                    plans = it.plans.subscriptions,
                    selectedId = it.selectedPlanId,
                    paymentMethods = it.selectedPlanPaymentMethods
                )
            }
            // A null list and an empty list both give no ConflictsItem.
            val conflicts = (state.stage as? PaymentStage.PlanSelection)?.selectedPlanConflictsWithSubscriptions.takeIf { it.isNullOrEmpty().not() }?.let { ConflictsItem(it) }
            // The divider and wrappers appear only for two or more methods. With three methods,
            // the list gets Divider followed by three wrappers; with one, the single method
            // becomes the payment button instead.
            val divider = state.getMultiplePaymentMethods()?.let { Divider }
            val paymentMethodsWrappers = state.getMultiplePaymentMethods()?.map(::PaymentMethodItemWrapper).orEmpty()

            // Item order here is display order, and listOfNotNull drops every absent section.
            val items = listOfNotNull<Any>(
                info.description,
                subscription,
                pendingPlan,
                paymentError,
                plansSelectionItem,
                conflicts,
                divider,
                *paymentMethodsWrappers.toTypedArray(),
                paymentButton,
                unauthorizedButton,
                info.description.footer,
            )
            // The adapter receives a fresh full list on each render.
            adapter.setItems(items)
            // The postponed enter transition is started here only when there is no banner.
            if (!isBannerShown) {
                androidx.core.app.ActivityCompat.startPostponedEnterTransition(activity)
            }
        }

        (state.overlay as? OverlayState.PinOverlay)?.let { pinState ->
            pinCodeHolder.setState(pinState.state)
        } ?: pinCodeHolder.setState(null)
        (state.overlay as? OverlayState.DialogOverlay)?.let { alertState ->
            dialogHolder.showAlertByState(alertState.state)
        } ?: dialogHolder.dismissCurrent()
    }

    override fun onClosed() {
        activity.finishSafely()
    }

    // A single payment method gets its own button; otherwise users without a token get the unauthorized button.
    private fun resolvePaymentPair(state: ProductDetailsState): Pair<PaymentButtonItem?, UnauthorizedButtonItem?> {
        // With exactly one method in PlanSelection, the result is (button, null). With zero
        // methods, several methods or another stage, the result is (null, unauthorized button) if
        // no access token is stored, otherwise (null, null).
        return state.getSinglePaymentMethod()
            ?.let { PaymentButtonItem(it) to null }
            ?: (null to UnauthorizedButtonItem().takeIf { AccessTokenStore.hasAccessToken().not() })
    }

    /**
     * takeIf guards single(), which would throw for any size other than one.
     */
    private fun ProductDetailsState.getSinglePaymentMethod() =
        getPaymentMethods()?.takeIf { it.size == 1 }?.single()

    private fun ProductDetailsState.getPaymentMethods() =
        (stage as? PaymentStage.PlanSelection)?.selectedPlanPaymentMethods

    private fun ProductDetailsState.getMultiplePaymentMethods() =
        getPaymentMethods()?.takeIf { it.size > 1 }

    private fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan) {
        presenter?.onPlanSelected(plan)
    }

    private fun onPaymentButtonSelected(item: PaymentButtonItem) {
        presenter?.onPaymentMethodClick(item.method)
    }

    private fun onSelectedPlanClicked(list: List<PaymentMethodItem>) {
        presenter?.showPaymentMethods(list)
    }

    private fun onUnauthorizedButtonSelected(item: UnauthorizedButtonItem) {
        // The token is checked again at click time because it may have been stored after the list
        // was rendered.
        if (AccessTokenStore.hasAccessToken() == false) {
            router.showSignIn()
        }
    }

    /**
     * This must come before the findViewById fields below, which read rootView during
     * construction.
     */
    private val rootView = inflater.inflate(LayoutIds.screen_product_details)

    private val list = rootView.findViewById<RecyclerView>(ResourceIds.list)
    private val toolbar = rootView.findViewById<Toolbar>(ResourceIds.toolbar)
    private val toolbarNoBanner = rootView.findViewById<Toolbar>(ResourceIds.toolbar_no_banner)
    private val offlineLabel = rootView.findViewById<TextView>(ResourceIds.offline_label)

    private val bannerRoot = rootView.findViewById<FrameLayout>(ResourceIds.banner_root)
    private val appBar = rootView.findViewById<AppBarLayout>(ResourceIds.app_bar)

    private val pinCodeHolder = PinCodeValidationHolder(fragmentManager, resources)

    private val bannerHolder = FeaturedBannerHolder(bannerRoot)

    /**
     * Each item class maps to a layout and a view holder; the adapter picks the holder by the
     * item's runtime type.
     */
    private val adapter = DiffAdapter.create {
        register<FeaturedProductDescriptionItem>(
            LayoutIds.item_featured_product_description,
            viewHolder = { FeaturedDescriptionViewHolder(it) { presenter?.onMoreInfoClick() } })
        register<SubscriptionItem>(
            LayoutIds.item_subscription,
            viewHolder = { SubscriptionViewHolder(it) { presenter?.onUnsubscribeClick() } })
        // This holder gets no click callback, so plan rows of this type do not respond to taps.
        register<PaymentPlan.SubscriptionPlan>(LayoutIds.item_payment_plan,
            viewHolder = { view -> PaymentPlanViewHolder(view) })
        register<PaymentStatus.Error>(LayoutIds.item_payment_error, viewHolder = { PaymentErrorViewHolder(it) })
        register<FeaturedProductFooterItem>(
            LayoutIds.item_featured_product_footer,
            viewHolder = { FeaturedFooterViewHolder(it) })
        // A tap on a plan and a tap on the selected plan's payment methods both go through the
        // view's own methods to the presenter.
        register<PlansListItem<PaymentPlan.SubscriptionPlan>>(LayoutIds.item_plans_list, viewHolder = { view ->
            PlansListViewHolder(view, { onPlanSelected(it) }, { onSelectedPlanClicked(it) })
        })
        register<PaymentMethodItemWrapper>(
            LayoutIds.item_payment_method,
            viewHolder = { view -> PaymentMethodViewHolder(view) { presenter?.onPaymentMethodClick(it.method) } })
        register<PaymentButtonItem>(LayoutIds.item_payment_button,
            viewHolder = { PaymentButtonViewHolder(it) { onPaymentButtonSelected(it) } })
        // This uses the same layout as PaymentButtonItem and is told apart only by its item type.
        register<UnauthorizedButtonItem>(LayoutIds.item_payment_button,
            viewHolder = { DefaultViewHolder(it) { onUnauthorizedButtonSelected(it) } })
        register<ConflictsItem>(LayoutIds.item_plan_conflicts, viewHolder = { ConflictsViewHolder(it) })
        register<Divider>(LayoutIds.item_divider, viewHolder = { DefaultViewHolder(it) })
    }

    /**
     * This runs after every property above is initialized, so adapter and both toolbars are ready.
     * Navigation on both toolbars goes back through the activity.
     */
    init {
        list.adapter = adapter
        // Content updates from each setItems call are applied without change animations.
        list.disableChangeAnimations()
        toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        toolbarNoBanner.setNavigationOnClickListener { activity.onBackPressed() }
    }

    /**
     * Divider is a data-free marker whose only role is to select the divider layout registered in
     * the adapter.
     */
    private object Divider
}
