/*
 * Supplies the page-fragment base with the layout, presenter and view for the featured-products
 * page.
 */
package com.talnemex.smartphone.screens.featuredProducts

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.fragment.PageItemFragment
import com.talnemex.v3.navigation.RouterImpl

class FeaturedProductsPageFragment : PageItemFragment<FeaturedProductsPagePresenter, FeaturedProductsPageView>() {

    override val layoutId = LayoutIds.fragmentFeaturedProductsPage

    override fun createMvpPresenter() = FeaturedProductsPagePresenter()

    /**
     * The router is built from the hosting activity, so taps on products in the list navigate
     * within that activity.
     */
    override fun createViewWithActivity(view: View, activity: FragmentActivity) =
        FeaturedProductsPageView(
            view = view,
            router = RouterImpl(activity)
        )
}
