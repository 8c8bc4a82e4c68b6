/*
 * Renders the rent-or-buy screen from a state object and passes user choices to the presenter. The
 * constructor inflates the layout, registers a row type for each list item kind, and wires the
 * toolbar and the pay button. Each render rebuilds the whole row list, toggles the pay button and
 * syncs the PIN and dialog overlays. The last rendered state is kept so a pay button click can
 * find the payment methods. Row clicks go through a nullable presenter, so they are dropped while
 * none is attached.
 */
package com.talnemex.smartphone.screens.rentDetails

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.productDetails.PaymentMethodItemWrapper
import com.talnemex.smartphone.screens.productDetails.PaymentMethodViewHolder
import com.talnemex.smartphone.screens.productDetails.PlansListItem
import com.talnemex.smartphone.screens.productDetails.PlansListViewHolder
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.PaymentErrorViewHolder
import com.talnemex.v3.viewholders.PaymentPlanViewHolder

class RentDetailsView(
    inflater: LayoutProvider,
    override val router: Router,
    private val activity: Activity,
    private val dialogHolder: ScreenDialogsHolder,
    fragmentManager: FragmentManager,
    type: PaymentPlan.RentPlan.Type
) : MvpView<RentDetailsCallbacks>(), RentDetailsView2 {
    private val rootView = inflater.inflate(R.layout.screen_rent_details)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
    private val list = rootView.findViewById<RecyclerView>(R.id.list)
    private val offlineLabel = rootView.findViewById<TextView>(R.id.offlineText)
    private val loadingIndicator = rootView.findViewById<ProgressBar>(R.id.loadingIndicator)
    private val payButtonContainer = rootView.findViewById<LinearLayout>(R.id.pay_container)
    private val payButton = rootView.findViewById<Button>(R.id.pay_button)
    private val pinCodeHolder = PinCodeValidationHolder(fragmentManager, resources)
    /**
     * Null until the first render; until then a pay button click does nothing.
     */
    private var state: RentDetailsState? = null

    /**
     * Each register call maps an item class to its layout and view holder. The two header objects
     * use a plain holder because they carry no data.
     */
    private val adapter = DiffAdapter.create {
        register<ContentToPurchaseWrapper>(
            R.layout.item_content_to_purchase,
            creator = { ContentToPurchaseViewHolder(it) }
        )
        register<PaymentPlan.RentPlan>(
            R.layout.item_rent_plan,
            creator = { PaymentPlanViewHolder(it) }
        )
        register<PlansListItem<PaymentPlan.RentPlan>>(
            R.layout.item_plans_list,
            creator = { PlansListViewHolder(it, ::onPlanSelected, ::onSelectedPlanClicked) }
        )
        register<PaymentMethodItemWrapper>(
            R.layout.item_payment_method,
            creator = { PaymentMethodViewHolder(it) { item -> presenter?.onPaymentMethodSelected(item.method) } }
        )
        register<PaymentStatus.Error>(
            R.layout.item_payment_error,
            creator = { PaymentErrorViewHolder(it) }
        )
        register<SectionHeaderItem>(
            R.layout.item_section_header,
            creator = { DefaultViewHolder(it) }
        )
        register<PaymentsHeaderItem>(
            R.layout.item_payments_header,
            creator = { DefaultViewHolder(it) }
        )
    }

    init {
        list.adapter = adapter
        list.disableChangeAnimations()
        toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        // The when is used as an expression with no else branch, so any new Type value must get a
        // title here.
        toolbar.title = when (type) {
            PaymentPlan.RentPlan.Type.TVOD -> resources.getString(R.string.rent)
            PaymentPlan.RentPlan.Type.EST -> resources.getString(R.string.buy_video_btn_text)
        }
        // The pay button is shown only when the selected plan has exactly one method, so the first
        // method is that method. In any other stage the cast yields null and the click is ignored.
        payButton.setOnClickListener {
            val firstMethod = (state?.stage as? RentStage.PlanAndMethodSelection)?.selectedPlanPaymentMethods?.firstOrNull()
            if (firstMethod != null) {
                presenter?.onPaymentMethodSelected(firstMethod)
            }
        }
    }

    override fun onRetry() {
        router.showSignIn()
    }

    private fun onPlanSelected(plan: PaymentPlan.RentPlan) {
        presenter?.onPlanSelected(plan)
    }

    /**
     * Clicking the selected plan pays directly only when it has a single method; otherwise its
     * methods appear as separate rows below.
     */
    private fun onSelectedPlanClicked(list: List<PaymentMethodItem>) {
        if (list.size == 1) {
            presenter?.onPaymentMethodSelected(list[0])
        }
    }

    /**
     * The list is rebuilt in full on every call. listOfNotNull drops each entry whose stage or
     * condition does not apply.
     */
    override fun render(state: RentDetailsState) {
        this.state = state
        loadingIndicator.setVisible(false)

        offlineLabel.setVisible(state.isOffline)
        val paymentsStage = state.stage as? RentStage.PlanAndMethodSelection

        // Outside plan selection, the safe call gives null, which is not equal to 1, so this is
        // false. With one method, the header and method rows are omitted and the pay button
        // appears instead. With zero or three methods, the section header appears above zero or
        // three wrappers.
        val hasSinglePaymentMethod =
            paymentsStage?.selectedPlanPaymentMethods?.size == 1
        val paymentMethodWrappers = if (hasSinglePaymentMethod) {
            null
        } else {
            paymentsStage?.selectedPlanPaymentMethods
                ?.map { PaymentMethodItemWrapper(it) }.orEmpty()
        }
        adapter.setItems(
            listOfNotNull(
                ContentToPurchaseWrapper(state.content),
                (state.stage as? RentStage.Pending)?.plan,
                paymentsStage?.let { PlansListItem(it.plans, it.selectedPlanId, it.selectedPlanPaymentMethods) },
                PaymentsHeaderItem.takeIf { state.stage is RentStage.IdleStage },
                paymentsStage?.paymentError,
                SectionHeaderItem.takeIf { !hasSinglePaymentMethod && paymentsStage != null },
                *paymentMethodWrappers?.toTypedArray().orEmpty(),
            )
        )
        payButtonContainer.setVisible(hasSinglePaymentMethod)

        val overlay = state.overlay
        // Each overlay is cleared whenever the state lacks it, so switching overlays closes the
        // PIN view or the dialog.
        if (overlay is RentOverlay.PinOverlay) {
            pinCodeHolder.setState(overlay.state)
        } else {
            pinCodeHolder.setState(null)
        }

        if (overlay is RentOverlay.DialogOverlay) {
            dialogHolder.showAlertByState(overlay.state)
        } else {
            dialogHolder.dismissCurrent()
        }
    }

    override fun onDismiss() {
        activity.finishSafely()
    }

    /**
     * Data-less singletons, so each header row keeps the same identity across renders.
     */
    private object SectionHeaderItem

    private object PaymentsHeaderItem
}
