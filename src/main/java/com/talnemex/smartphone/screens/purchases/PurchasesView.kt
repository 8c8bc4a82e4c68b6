/*
 * Renders the purchases screen from a MayOfflineState that wraps a list state of purchases. render
 * chooses which of the loading indicator, offline label and empty label is visible, then passes
 * the items to a DiffAdapter that maps Placeholder and Purchase to their row holders. User actions
 * reach the presenter, which may be null, through onRetryClick when the list end is reached and
 * through onPurchaseSelected when a row is tapped.
 */
package com.talnemex.smartphone.screens.purchases

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.addOnEndReachedListener
import app.items.chunks.ItemsListState
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.features.purchases.Purchase
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar

class PurchasesView(
    inflater: LayoutProvider,
    override val router: Router,
    activity: Activity
) : MvpView<PurchasesPresenter2>(), PurchasesViewContract {

    private val rootView = inflater.inflate(R.layout.purchases)

    private val loadingIndicator = rootView.findViewById<AppCompatProgressBar>(R.id.loadingIndicator)
    private val offlineLabel = rootView.findViewById<TextView>(R.id.offlineLabel)
    private val emptyLabel = rootView.findViewById<TextView>(R.id.emptyLabel)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
    private val list = rootView.findViewById<RecyclerView>(R.id.list)

    init {
        toolbar.setNavigationOnClickListener { activity.finishSafely() }

        // Scrolling to the end of the list calls onRetryClick, which is the only call this view
        // makes to fetch items again.
        list.addOnEndReachedListener {
            presenter?.onRetryClick()
        }
    }

    private val adapter = DiffAdapter.create {
        register<Placeholder>(R.layout.placeholder) { DefaultViewHolder(it) }
        register<Purchase>(R.layout.purchase) { PurchaseViewHolder(it, this@PurchasesView::onPurchaseClick) }
    }

    private fun onPurchaseClick(purchase: Purchase) {
        presenter?.onPurchaseSelected(purchase)
    }

    override fun render(state: MayOfflineState<ItemsListState<Purchase>>) {
        val isEmpty = state.state.items.isEmpty()
        val isOffline = state.isOffline
        val isLoading = state.state.isLoading

        // Status views appear only while the list is empty, and offline outranks loading. For
        // example, offline with no items shows only the offline label, while offline with items
        // hides all three.
        loadingIndicator.setVisible(isLoading && !isOffline && isEmpty)
        offlineLabel.setVisible(isOffline && isEmpty)
        emptyLabel?.setVisible(!isOffline && !isLoading && isEmpty)

        // While more items are loading, a placeholder is shown after the loaded ones
        adapter.setItems(
            if (isLoading && !state.state.items.isEmpty()) state.state.items + Placeholder
            else state.state.items
        )

        // The adapter is attached on the first render, after its items are already set. Later
        // renders skip reassigning it.
        if (list.adapter != adapter) {
            list.adapter = adapter
        }
    }
}
