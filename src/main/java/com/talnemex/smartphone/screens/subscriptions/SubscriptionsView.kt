/*
 * Renders the subscriptions screen from a ContentState snapshot and relays user clicks to the
 * presenter. One RecyclerView adapter handles four item types: section headers, an
 * empty-subscriptions text, subscription rows and product rows. Each loaded state rebuilds the
 * full item list. Overlays are applied separately after the list: a PIN prompt goes through the
 * PIN-code holder and alerts through the shared dialog holder, and each is cleared whenever the
 * state does not carry it.
 */
package com.talnemex.smartphone.screens.subscriptions

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.TextItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ProductViewHolder
import com.talnemex.v3.viewholders.SimpleTextViewHolder
import com.talnemex.v3.viewholders.SubscriptionViewHolder2
import com.talnemex.v3.viewholders.TextOnlyViewHolder
import com.talnemex.widgets.AppCompatProgressBar

class SubscriptionsView(
    override val router: Router,
    inflater: LayoutProvider,
    fragmentManager: FragmentManager,
    activity: Activity,
    private val dialogHolder: ScreenDialogsHolder
) : MvpView<SubscriptionsActions>(), SubscriptionsScreen {

    private val view = inflater.inflate(R.layout.activity_subscriptions)
    private val pinCodeHolder = PinCodeValidationHolder(
        fragmentManager,
        resources
    )

    private val list: RecyclerView
    private val offlineLabel: TextView
    private val loadingIndicator: AppCompatProgressBar
    private val toolbar: Toolbar

    private val adapter: DiffAdapter
    private val subscriptionsHeader: HeaderItem
    private val emptyPlaceholder: TextItem
    private val productsHeader: HeaderItem

    init {
        list = view.findViewById(R.id.list)
        offlineLabel = view.findViewById(R.id.offline_label)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        toolbar = view.findViewById(R.id.toolbar)

        // Each item class is mapped to its layout and view holder. Row callbacks are bound to this
        // view's private handlers, which pass them on to the presenter.
        adapter = DiffAdapter.create {
            register<SubscriptionItem>(R.layout.item_subscription) {
                SubscriptionViewHolder2(it, ::onSubscriptionClick, ::onUnsubscribeClick)
            }
            register<ProductItem>(R.layout.item_product) {
                ProductViewHolder(it, ::onProductClick, ::onProductPayButtonClick)
            }
            register<HeaderItem>(R.layout.item_header) { SimpleTextViewHolder(it) }
            register<TextItem>(R.layout.item_text) { TextOnlyViewHolder(it) }
        }

        // Headers and the placeholder are fixed texts, so they are created once and reused on
        // every render.
        subscriptionsHeader =
            HeaderItem(resources.getString(R.string.my_subscriptions))
        emptyPlaceholder =
            TextItem(resources.getString(R.string.no_subscriptions))
        productsHeader =
            HeaderItem(resources.getString(R.string.available_products))

        list.adapter = adapter
        // In-place row updates are drawn without a change animation.
        list.disableChangeAnimations()

        // The toolbar's navigation button closes the activity.
        toolbar.setNavigationOnClickListener { activity.finishSafely() }
    }

    override fun render(state: ContentState<State>) {
        // Only the Content case carries data; in every other state loadedContent is null.
        val loadedContent = (state as? ContentState.Content)?.content
        // Each of the three views is visible only for its matching state, and the offline label
        // stands for Empty.
        offlineLabel.setVisible(state is ContentState.Empty)
        loadingIndicator.setVisible(state is ContentState.Loading)
        list.setVisible(state is ContentState.Content)

        if (loadedContent != null) {
            // Example: with no subscriptions and two products, this yields the header, the
            // placeholder, the products header and then both products. Once any subscription
            // exists, listOfNotNull drops the placeholder.
            val items = listOfNotNull(
                subscriptionsHeader,
                emptyPlaceholder.takeIf { loadedContent.subscriptions.isEmpty() },
                *loadedContent.subscriptions.toTypedArray(),
                productsHeader,
                *loadedContent.products.toTypedArray()
            )
            // When the state is not Content, the previous items stay in the adapter, just hidden.
            adapter.setItems(items)
        }
        // Outside the Content state the overlay is null, so any PIN prompt is cleared.
        when (val overlay = loadedContent?.overlay) {
            is OverlayState.Pin -> pinCodeHolder.setState(overlay.state)
            else -> pinCodeHolder.setState(null)
        }
        // This check runs independently of the PIN branch, so showing a Pin overlay dismisses any
        // current alert, and vice versa.
        when (val overlay = loadedContent?.overlay) {
            is OverlayState.Dialog -> dialogHolder.showAlertByState(overlay.state)
            else -> dialogHolder.dismissCurrent()
        }
    }

    /**
     * Clicks that arrive while no presenter is attached are ignored by the safe call; the handlers
     * below behave the same way.
     */
    private fun onSubscriptionClick(subscription: SubscriptionItem) {
        presenter?.onSubscriptionClick(subscription)
    }

    private fun onUnsubscribeClick(subscription: SubscriptionItem) {
        presenter?.onUnsubscribeClick(subscription)
    }

    private fun onProductPayButtonClick(product: ProductItem) {
        presenter?.onProductPayButtonClick(product)
    }

    private fun onProductClick(product: ProductItem) {
        presenter?.onProductClick(product)
    }
}
