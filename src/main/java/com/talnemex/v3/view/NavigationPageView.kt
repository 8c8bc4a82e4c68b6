/*
 * Hosts a pager of child pages taken from a navigation page, with optional tabs or a horizontal
 * chip row as the selector. Each page item becomes a fragment chosen by its type. Tapping a chip
 * moves the pager to the page with the same id. Each page change rebuilds the chip list so the
 * selected flag follows the current position, then scrolls that chip to the middle. The
 * page-change listener is added in onViewReady and removed in onPresenterDetached, so rebuilds
 * after a page change happen only between those calls.
 */
package com.talnemex.v3.view

import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.toBundle
import app.android.recycler.disableChangeAnimations
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.features.filters.chips.ChipItem
import com.talnemex.smartphone.features.filters.chips.ChipViewHolder
import com.talnemex.smartphone.screens.singleCollection.SingleCollectionPageFragment
import com.talnemex.v3.activity.CollectionDetailsFragment
import com.talnemex.v3.fragment.BlocksPageFragment
import com.talnemex.v3.fragment.NavigationPageFragment
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.presenter.NavigationPagePresenter
import com.talnemex.widgets.ViewPagerTv6

class NavigationPageView(
    fragmentManager: FragmentManager,
    private val pager: ViewPagerTv6,
    private val tabLayout: TabLayout?,
    private val chipsRecycler: RecyclerView?,
    type: NavigationPageFragment.Type,
    page: PageItem.Navigation
) : MvpView<NavigationPagePresenter>() {

    /**
     * The page list is read once at construction. Adapter count, titles and chips all index into
     * it, so pager positions and chip positions match.
     */
    val pages = page.pages

    // Behavior 1: only the current page's fragment is resumed
    private val pagerAdapter = object : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        // A new fragment is built for each requested position; the state adapter can ask again for
        // a position whose fragment it destroyed earlier.
        override fun getItem(position: Int): Fragment = createFragment(pages[position])
        override fun getCount() = pages.size
        // These titles feed the tabs that setupWithViewPager creates.
        override fun getPageTitle(position: Int): CharSequence? = pages[position].name
    }

    /**
     * Built lazily on first use. A chip tap looks up the page with the chip's id and falls back to
     * position 0 when none matches, so an unknown id selects the first page.
     */
    private val chipsAdapter: DiffAdapter by lazy {
        DiffAdapter.create {
            addHolder(
                ChipItem::class.java,
                LayoutIds.L1_ITEM_NAVIGATION_CHIP,
                maxRecycledViewsCount,
                false,
                { _, view ->
                    ChipViewHolder(view) { chip ->
                        pager.currentItem = pages.indexOfFirst { it.id == chip.id }.let { if (it >= 0) it else 0 }
                    }
                },
                null
            )
        }
    }

    /**
     * The pager adapter is set before setupWithViewPager so the tabs can read page titles. The
     * initial chip list is built only for the CHIPS type, marking whatever position the pager
     * currently holds.
     */
    init {
        chipsRecycler?.also { recycler ->
            recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
            recycler.disableChangeAnimations()
            recycler.adapter = chipsAdapter
        }
        pager.adapter = pagerAdapter
        tabLayout?.setupWithViewPager(pager)
        if (type == NavigationPageFragment.Type.CHIPS) {
            updateChips()
        }
    }

    /**
     * Each selection rebuilds all chips so that only the new position is flagged as selected, then
     * recenters that chip.
     */
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            updateChips()
            scrollChipToCurrent()
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        pager.addOnPageChangeListener(pageChangeListener)
    }

    override fun onPresenterDetached() {
        // Removed before the base detach, matching the add in onViewReady.
        pager.removeOnPageChangeListener(pageChangeListener)
        super.onPresenterDetached()
    }

    // Centers the chip of the current page inside the chips row
    private fun scrollChipToCurrent() {
        chipsRecycler?.apply {
            layoutManager?.let { manager ->
                val child = manager.findViewByPosition(pager.currentItem) ?: return
                // The offset is half of the row width left beside the chip. For example, a 1000px
                // row with 20px padding on each side and a 200px chip with 10px margins gives
                // (1000-20-20-200-10-10)/2 = 370px from the start.
                val extraSpace = width - paddingLeft - paddingRight - child.width -
                    child.marginEnd - child.marginStart
                val offset = extraSpace / 2
                (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(pager.currentItem, offset)
            }
        }
    }

    /**
     * Blocks and single-collection pages are flagged as navigation subpages. Nested navigation
     * pages always get the CHIPS type, and collection details receive only the collection id. Any
     * other item yields a plain empty Fragment.
     */
    fun createFragment(item: PageItem): Fragment {
        return when (item) {
            is PageItem.Blocks -> BlocksPageFragment().apply {
                arguments = toBundle(
                    "item" to item,
                    "is_navigation_subpage" to true
                )
            }
            is PageItem.Navigation -> NavigationPageFragment().apply {
                arguments = toBundle(
                    "item" to item,
                    "type" to NavigationPageFragment.Type.CHIPS
                )
            }
            is PageItem.CollectionDetails -> CollectionDetailsFragment().apply {
                arguments = toBundle("id" to item.collection.id)
            }
            is PageItem.SingleCollection -> SingleCollectionPageFragment().apply {
                arguments = toBundle(
                    "item" to item,
                    "is_navigation_subpage" to true
                )
            }
            else -> Fragment()
        }
    }

    /**
     * The selected flag compares each index with pager.currentItem, so this has to run after the
     * pager position changes. The third ChipItem argument is always null.
     */
    fun updateChips() {
        chipsAdapter.setItems(pages.mapIndexed { index, pageItem ->
            ChipItem(
                pageItem.id,
                pageItem.name,
                null,
                index == pager.currentItem
            )
        })
    }
}
