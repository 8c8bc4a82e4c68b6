/*
 * Shows a PageItem.Blocks page through BlocksPagePresenter and a BlocksPageView built from views
 * in the inflated layout. The "is_navigation_subpage" argument is read in onCreate before the base
 * runs. It then decides whether the title is read from arguments, whether navigation is enabled,
 * and what flag the view receives.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.BlocksPagePresenter
import com.talnemex.v3.view.BlocksPageView

class BlocksPageFragment : PageItemFragment<BlocksPagePresenter, BlocksPageView>() {
    private var navigationSubpage = false

    override val layoutId: Int
        get() = LayoutIds.fragment_blocks_page

    override fun readTitleFromArguments() {
        if (!navigationSubpage) {
            super.readTitleFromArguments()
        }
    }

    override fun createMvpPresenter(): BlocksPagePresenter {
        // Requires a PageItem.Blocks under "item", so a missing argument or one of another type
        // throws here.
        return BlocksPagePresenter((arguments?.getSerializable("item") as? PageItem.Blocks)!!)
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): BlocksPageView {
        return BlocksPageView(
            view.findViewById(ResourceIds.grid),
            view.findViewById(ResourceIds.loadingIndicator),
            view.findViewById(ResourceIds.offlineLabel),
            view.findViewById(ResourceIds.border),
            navigationSubpage,
            RouterImpl(activity)
        )
    }

    override fun isNavigationEnabled() = navigationSubpage

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that any base-class call to the overrides above during
        // creation already sees the flag, which defaults to false when absent.
        navigationSubpage = arguments?.getBoolean("is_navigation_subpage") ?: false
        super.onCreate(savedInstanceState)
    }
}
