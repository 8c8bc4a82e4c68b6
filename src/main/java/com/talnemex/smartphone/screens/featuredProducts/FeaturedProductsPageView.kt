/*
 * Renders the page's content state: a progress bar while loading, an offline label when the state
 * is empty, and otherwise a recycler list. The diff adapter maps full and compact product items to
 * their own view holders, and each holder sends taps to the router's details screen. showState
 * picks which of the three is shown and attaches the adapter on the first non-empty content.
 */
package com.talnemex.smartphone.screens.featuredProducts

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.FeaturedProductCompactViewHolder
import com.talnemex.v3.viewholders.FeaturedProductFullViewHolder
import com.talnemex.widgets.AppCompatProgressBar
import app.android.recycler.disableChangeAnimations

class FeaturedProductsPageView(view: View, router: Router) :
    MvpView<FeaturedProductsPagePresenter>() {

    private val adapter = DiffAdapter.create {
        register(
            FeaturedProductItem.Full::class.java,
            LayoutIds.itemFeaturedProductFull,
            dependencies,
            false,
            { FeaturedProductFullViewHolder(it, router::showFeaturedProductDetails) },
            null
        )
        register(
            FeaturedProductItem.Compact::class.java,
            LayoutIds.itemFeaturedProductCompact,
            dependencies,
            false,
            { FeaturedProductCompactViewHolder(it, router::showFeaturedProductDetails) },
            null
        )
    }

    private val list: RecyclerView = view.findViewById(ResourceIds.list)
    private val loadingIndicator: AppCompatProgressBar = view.findViewById(ResourceIds.loadingIndicator)
    private val offlineLabel: TextView = view.findViewById(ResourceIds.offlineLabel)

    init {
        list.disableChangeAnimations()
        list.layoutManager = LinearLayoutManager(list.context)
    }

    fun showState(mayOfflineState: ContentState<List<FeaturedProductItem>>) {
        val items = (mayOfflineState as? ContentState.Content<List<FeaturedProductItem>>)?.content
        // Loading shows for any non-Empty state without items, including an empty content list;
        // for example, Content(emptyList()) keeps the spinner on.
        val shouldShowLoadingLabel = items.isNullOrEmpty()
                && mayOfflineState !is ContentState.Empty

        val shouldShowOfflineLabel = items.isNullOrEmpty()
                && mayOfflineState is ContentState.Empty

        // Only Content with at least one item reaches the adapter; in every other state the
        // adapter keeps its previous items.
        val shouldListBeVisible = !shouldShowLoadingLabel && !shouldShowOfflineLabel

        loadingIndicator.setVisible(shouldShowLoadingLabel)
        offlineLabel.setVisible(shouldShowOfflineLabel)

        if (shouldListBeVisible) {
            adapter.setItems(items ?: emptyList())
            // The adapter is attached only once, on the first non-empty content, so later updates
            // don't rebind the list.
            if (list.adapter != adapter) list.adapter = adapter
        }
    }
}
