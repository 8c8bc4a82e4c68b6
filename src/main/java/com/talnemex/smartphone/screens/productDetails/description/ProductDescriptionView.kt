/*
 * Renders the product description screen as a list: the description comes first, followed by
 * content segments. The title appears either in a banner app bar or in a plain toolbar. The
 * presenter pushes a State to showState, which sets both toolbar titles, binds the banner when one
 * is present, chooses which bar is visible and replaces the adapter's items. Taps on segment
 * content are forwarded to the router.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.v3.holders.FeaturedBannerHolder
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.v3.items.FeaturedProductDescriptionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SegmentViewHolder

class ProductDescriptionView(
    inflater: LayoutProvider,
    activity: Activity,
    private val router: Router
): MvpView<ProductDescriptionPresenter>() {

    private val root = inflater.inflate(LayoutIds.productDescription)
    private val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    private val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    private val noBannerToolbar: Toolbar = root.findViewById(R.id.noBannerToolbar)
    private val bannerRoot: FrameLayout = root.findViewById(R.id.featuredBanner)
    private val appBar: AppBarLayout = root.findViewById(R.id.appBar)
    private val bannerHolder = FeaturedBannerHolder(bannerRoot)
    /**
     * Only these two item types are registered, and they match the list that showState builds: one
     * description item plus segments.
     */
    private val adapter = DiffAdapter.create {
        register<FeaturedProductDescriptionItem>(
            layoutRes = LayoutIds.featuredDescription,
            creator = { itemView -> FeaturedDescriptionViewHolder(itemView) }
        )
        register<ContentByProductSegment>(
            layoutRes = LayoutIds.segment,
            creator = { itemView -> SegmentViewHolder(itemView, router) { router.showContentByContentItem(it) } }
        )
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Both toolbars' navigation buttons trigger the same back action; showState keeps only one
        // of the two visible at a time.
        toolbar.setNavigationOnClickListener {
            onBackClick(activity, it)
        }
        noBannerToolbar.setNavigationOnClickListener {
            onToolbarBackClick(activity, it)
        }
    }

    private fun onBackClick(activity: Activity, view: View) {
        activity.onBackPressed()
    }

    private fun onToolbarBackClick(activity: Activity, view: View) {
        activity.onBackPressed()
    }

    fun showState(state: State) {
        toolbar.title = state.description.name
        noBannerToolbar.title = state.description.name
        // The app bar is shown only when a banner was bound, otherwise the plain toolbar is used
        state.banner?.let { bannerHolder.bind(it) }.let { banner ->
            appBar.setVisible(banner != null)
            noBannerToolbar.setVisible(banner == null)
        }
        // The description always comes first and the segments follow in order, so two segments
        // give a three-item list.
        adapter.setItems(listOf(state.description, *state.content.toTypedArray()))
    }

    /**
     * A null banner selects the plain toolbar, and content is empty until the presenter has loaded
     * segments.
     */
    data class State(
        val description: FeaturedProductDescriptionItem,
        val banner: FeaturedProductBannerItem?,
        val content: List<ContentByProductSegment>
    )
}
