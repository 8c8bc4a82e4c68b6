/*
 * Shows group tables as swipeable pages with tabs, where each page lists one tournament table and
 * then its matches. showState sets the offline label, loading indicator, tabs and pager from the
 * state, and only a Content state passes its pages on to updateItems. On the first page list, the
 * pager gets its adapter, the tabs are linked to it, and the pager jumps to the page whose table
 * id was given through setTableId. setTableId therefore has to come before the first content to
 * have any effect. Later lists only replace the adapter items and re-align the tab indicator.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.android.recycler.disableChangeAnimations
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemKey
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.ItemPagerAdapter
import com.talnemex.v3.contract.GroupTablePage
import com.talnemex.v3.contract.GroupTablesPresenter
import com.talnemex.v3.contract.GroupTablesView
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ReminderViewHolder
import com.talnemex.v3.viewholders.TournamentTableViewHolder

class GroupTablesScreenView(
    private val pager: ViewPager,
    private val tabs: TabLayout,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val router: Router
) : MvpView<GroupTablesPresenter>(), GroupTablesView {
    private var tableId: String? = null
    /**
     * Stays null until the first content arrives, and updateItems uses that to tell the first
     * binding from later ones.
     */
    private var items: List<GroupTablePage>? = null
    /**
     * Each page's title is its table name. Match clicks go straight to the router. Reminder clicks
     * go through presenter?. and are dropped while no presenter is attached.
     */
    private val adapter =
        ItemPagerAdapter<GroupTablePage>(LayoutIds.adapter_item_group_table_page,
            { it.table.name },
            { view, viewType ->
                Adapter(
                    view,
                    viewType,
                    onMatchClick = {
                        router.showContentDetails(it.contentIdentity, ItemKey.of(it))
                    },
                    onReminderClick = { presenter?.onEventClicked(it) })
            })

    override fun setTableId(tableId: String) {
        this.tableId = tableId
    }

    override fun showState(state: ContentState<List<GroupTablePage>>) {
        // Only an Empty state shows the offline label.
        offlineLabel.setVisible(state is ContentState.Empty)
        loadingIndicator.setVisible(state is ContentState.Loading)
        (state as? ContentState.Content)?.let {
            updateItems(it.content)
        }
        tabs.setVisible(state is ContentState.Content)
        pager.setVisible(state is ContentState.Content)
    }

    private fun updateItems(newItems: List<GroupTablePage>) {
        // Getting an equal list again does nothing, so the pages are not rebound.
        if (items != newItems) {
            adapter.setItems(newItems)
            if (items == null) {
                // With tableId "b" and pages with ids a, b, c this gives 1. An unknown id gives
                // -1, which takeIf drops, so the pager stays on page 0.
                val pageToScroll = tableId?.let { id -> newItems.indexOfFirst { it.table.id == id } }
                    ?.takeIf { it >= 0 }
                // The adapter is attached only after it holds items, so setupWithViewPager creates
                // one tab per page.
                pager.adapter = adapter
                tabs.setupWithViewPager(pager)
                pageToScroll?.let {
                    // The false argument jumps to the page without a smooth-scroll animation.
                    pager.setCurrentItem(it, false)
                }
            } else {
                // Re-sync the tab indicator with the current page once the tabs are relaid out
                tabs.post { scrollToCurrentTab() }
            }
            items = newItems
        }
    }

    private fun scrollToCurrentTab() {
        tabs.setScrollPosition(pager.currentItem, 0f, false)
    }

    /**
     * Holder for one pager page, with its own RecyclerView that shows the table and match rows.
     */
    private class Adapter(
        itemView: View,
        viewType: Int,
        onMatchClick: (MatchInfoItem) -> Unit,
        onReminderClick: (ProgramEventInfoItem) -> Unit
    ) : ItemPagerAdapter.ViewHolder<GroupTablePage>(itemView, viewType) {
        private val recyclerView = itemView.findViewById<RecyclerView>(ResourceIds.list)
        private val diffAdapter = DiffAdapter.create {
            register(
                TournamentTableItem::class.java,
                LayoutIds.adapter_item_tournament_table,
                maxRecycledViewsCount,
                false,
                { view -> TournamentTableViewHolder(view, rowLayoutRes = LayoutIds.item_tournament_table_row) },
                null
            )
            // Match rows use ReminderViewHolder, which gets both the reminder and match click
            // callbacks.
            register(
                MatchInfoItem::class.java,
                LayoutIds.adapter_item_program_event,
                maxRecycledViewsCount,
                false,
                { view -> ReminderViewHolder(view, onReminderClick, onMatchClick) },
                null
            )
        }

        init {
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView.adapter = diffAdapter
            recyclerView.disableChangeAnimations()
        }

        override fun bind(item: GroupTablePage) {
            // The table is always the first row and its matches follow, so a table with 3 matches
            // gives 4 rows.
            diffAdapter.setItems(listOf(item.table) + item.matches)
        }

    }
}
