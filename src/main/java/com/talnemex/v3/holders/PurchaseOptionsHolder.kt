/*
 * Binds a purchase-options state to a panel of subscription, purchase, rent and seasons buttons,
 * each of which calls its own navigation callback when clicked. All views are looked up and their
 * click handlers are wired once, in the constructor, so bindOptions only toggles visibility and
 * text. bindOptions remembers the last state and skips the rebind when the new one is equal. It
 * forwards each new state to the optional list holder before deciding whether this panel shows. A
 * payment in progress hides every option and shows the spinner instead.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.WatchAvailabilityState

/**
 * The product, price and rent click callbacks only reach the list holder, so they have no effect
 * when listView is null.
 */
class PurchaseOptionsHolder(
    view: View,
    private val goToProducts: () -> Unit,
    private val goToRents: () -> Unit,
    private val goToPurchases: () -> Unit,
    private val goToSeasonsPurchaseOptions: (() -> Unit)?,
    private val listView: View? = null,
    onProductClick: (ProductItem) -> Unit = {},
    onProductPriceClick: (ProductItem) -> Unit = {},
    onRentClick: (PaymentPlan.RentPlan) -> Unit = {}
) {
    private val rootView: View = view

    // This is null when no listView is given, and then every use of it below is skipped.
    private val optionListHolder = listView?.let {
        PurchaseOptionListHolder(
            it,
            onProductClick,
            onProductPriceClick,
            onRentClick
        )
    }

    private val subscriptionsContainer =
        view.findViewById<ConstraintLayout>(ResourceIds.subscriptionsContainer)

    private val subscriptionsButton =
        view.findViewById<Button>(ResourceIds.subscriptionsButton).apply {
            setOnClickListener {
                goToProducts()
            }
        }

    private val purchaseContainer =
        view.findViewById<ConstraintLayout>(ResourceIds.purchaseContainer)

    private val purchaseButton =
        view.findViewById<Button>(ResourceIds.purchaseButton).apply {
            setOnClickListener {
                goToPurchases()
            }
        }

    private val rentContainer =
        view.findViewById<ConstraintLayout>(ResourceIds.rentContainer)

    private val rentButton =
        view.findViewById<Button>(ResourceIds.rentButton).apply {
            setOnClickListener {
                goToRents()
            }
        }

    private val seasonsContainer =
        view.findViewById<ConstraintLayout>(ResourceIds.seasonsContainer)

    private val seasonsButton =
        view.findViewById<Button>(ResourceIds.seasonsButton).apply {
            // Does nothing when no seasons action was supplied.
            setOnClickListener {
                goToSeasonsPurchaseOptions?.invoke()
            }
        }

    private val errorView = view.findViewById<TextView>(ResourceIds.error)
    private val loadingIndicator = view.findViewById<ProgressBar>(ResourceIds.loadingIndicator)

    private val resources = view.resources

    private val seasonLabels = listOf(
        view.findViewById<TextView>(ResourceIds.subscriptionsSeasonLabel),
        view.findViewById(ResourceIds.purchaseSeasonLabel),
        view.findViewById(ResourceIds.rentSeasonLabel),
        view.findViewById(ResourceIds.seasonsLabel),
    )

    fun bindOptions(state: WatchAvailabilityState.WithPurchases?) {
        // Equality uses equals, so an equal but new state object does nothing. Because the stored
        // state starts as null, a first call with null returns here and leaves the root view as it
        // is.
        if (optionsState == state) return
        optionsState = state
        optionListHolder?.showOptions(state)
        // With a listView, a state without options hides this panel. Without a listView, it goes
        // on, and each container is shown or hidden by its own price.
        if (state == null || (!state.options.hasOptions && listView != null)) {
            rootView.setVisible(false)
            return
        }
        val options = state.options

        // Any status other than idle or an error means a payment is in progress.
        val paymentState = options.paymentStatus.takeIf { it != PaymentStatus.Idle }
        // Idle gives null here, so there is no loading and no error. Error sets paymentError and
        // clears loading. Any other status sets paymentLoading to true.
        val paymentError = paymentState as? PaymentStatus.Error
        val paymentLoading = paymentState != null && paymentError == null
        val subscriptionAvailable = options.subscription

        rootView.setVisible(true)
        // While loading, all four containers are hidden, even those that have a price.
        subscriptionsContainer.setVisible(subscriptionAvailable != null && !paymentLoading)
        purchaseContainer.setVisible(options.purchasePrice != null && !paymentLoading)
        rentContainer.setVisible(options.rentPrice != null && !paymentLoading)
        seasonsContainer.setVisible(options.seasonsPrice != null && !paymentLoading)
        loadingIndicator.setVisible(paymentLoading)

        val errorMessage = paymentError?.describe(resources)
        errorView.setTextOrGone(errorMessage)

        // Season labels depend only on seasonsPrice and stay visible during loading.
        seasonLabels.forEach { it.setVisible(options.seasonsPrice != null) }

        // A missing price sets the button text to null, but its container is hidden in that case
        // anyway.
        val subscriptionPrice = subscriptionAvailable?.price?.getDisplayPrice(rootView.resources)
        subscriptionsButton.text = subscriptionPrice

        val purchasePrice = options.purchasePrice?.getDisplayPrice(resources)
        purchaseButton.text = purchasePrice

        val rentPrice = options.rentPrice?.getDisplayPrice(resources)
        rentButton.text = rentPrice

        val seasonPrice = options.seasonsPrice?.getDisplayPrice(resources)
        seasonsButton.text = seasonPrice
    }

    // This is the last state passed to bindOptions and is read only by its equality check.
    private var optionsState: WatchAvailabilityState.WithPurchases? = null
}
