/*
 * BlocksPageView renders a page of mixed blocks in a RecyclerView for an MVP presenter. The
 * presenter pushes a ContentState into showState, which toggles the loading and offline views and
 * hands the items to a diff adapter. View holders send user actions, such as votes and match
 * events, back to the presenter, or navigate through the router. Reaching the end of the list is
 * reported to the presenter. Because the presenter is nullable, each of these callbacks does
 * nothing while no presenter is attached.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnEndReachedListener
import app.android.recycler.disableChangeAnimations
import com.talnemex.v3.contract.BlocksPageActions
import com.talnemex.v3.contract.BlocksPageView2
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemKey
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.ChannelItem
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MatchesSegmentItem
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ChannelProgramViewHolder
import com.talnemex.v3.viewholders.ReminderViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder
import com.talnemex.v3.viewholders.VoteViewHolder

class BlocksPageView(
    private val list: RecyclerView,
    private val loadingIndicator: View,
    private val offlineLabel: View,
    border: View,
    withBackground: Boolean,
    private val router: Router
) : MvpView<BlocksPageActions>(), BlocksPageView2 {
    private val layoutManager = LinearLayoutManager(list.context)
    /**
     * Each register call maps an item class to a layout and a factory that builds that row's view
     * holder.
     */
    private val adapter = DiffAdapterUtils.instance.createSegmentsAdapter(router) {
        // ChannelItem rows use the vote layout; offer and close actions go to the presenter.
        register<ChannelItem>(
            LayoutIds.item_vote,
            false,
            { view ->
                VoteViewHolder(
                    view,
                    { presenter?.onVoteOffer(it) },
                    { presenter?.onVoteOfferClosed(it) }
                )
            })
        register<CurrentProgramLineItem>(LayoutIds.item_current_program_line, false, { view -> ChannelProgramViewHolder(view, router) })
        // Each matches segment holds its own nested DiffAdapter of MatchInfoItem rows. Tapping a
        // match opens its details, keyed by ItemKey.of(it), and the segment callback opens that
        // competition's events.
        register<MatchesSegmentItem>(LayoutIds.item_matches_segment, true, { view ->
            SegmentViewHolder(view, router, DiffAdapter.create {
                register<MatchInfoItem>(LayoutIds.item_match_info, false, { viewInner ->
                    ReminderViewHolder(
                        viewInner,
                        { presenter?.onEvent(it) },
                        { router.showContentDetails(it.contentIdentity, ItemKey.of(it)) })
                })
            }, { segment: MatchesSegmentItem -> router.showCompetitionEvents(segment.competitionId) })
        })

        // Placeholder rows use a plain DefaultViewHolder with no callbacks.
        register<Placeholder>(LayoutIds.item_placeholder, true, { view -> DefaultViewHolder(view) })
    }

    init {
        // Rows updated in place by setItems then redraw without a change animation.
        list.disableChangeAnimations()
        list.layoutManager = layoutManager
        // Reaching the end of the list is forwarded to the presenter's onEndReached.
        list.addOnEndReachedListener { presenter?.onEndReached() }

        // The border is visible only when the page has no background.
        border.visibility = if (withBackground) View.GONE else View.VISIBLE
    }

    override fun getRouter() = router

    override fun showState(state: ContentState<List<Any>>) {
        // Loading shows the spinner and Empty shows the offline label; every other state hides
        // both.
        loadingIndicator.setVisible(state is ContentState.Loading)
        offlineLabel.setVisible(state is ContentState.Empty)

        // Any state other than Content passes an empty list, which clears the rows.
        val items = (state as? ContentState.Content<List<Any>>)?.content.orEmpty()
        adapter.setItems(items)
        // The adapter is attached on the first showState, after its items are set; later calls
        // skip reassigning it, which would rebind every row.
        if (list.adapter != adapter) {
            list.adapter = adapter
        }
    }
}
