/*
 * Shows a day's competition events as a vertical list, with loading, offline and empty indicators
 * around it. The constructor gives the RecyclerView a linear layout and a diff adapter that has
 * one item type: each ProgramEventItem is bound by an EventProgressViewHolder. showState is the
 * only entry point, and each call sets all three indicators and replaces the list contents.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.CompetitionEventsByDayContract
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.EventProgressViewHolder

class CompetitionEventsByDayView(
    private val list: RecyclerView,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val emptyLabel: View,
    private val router: Router
) : MvpView<Any>(), CompetitionEventsByDayContract {
    private val adapter = DiffAdapter.create {
        // A click passes the clicked item to the callback, and its info goes to the router to open
        // details or start playback.
        register(
            ProgramEventItem::class.java,
            R.layout.item_competition_event,
            maxRecycledViewsCount,
            false,
            { EventProgressViewHolder(it) { router.showEventDetailsOrPlay(it.info) } },
            null
        )
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        // Change animations are turned off, so refreshing the items does not make unchanged rows
        // flash.
        list.disableChangeAnimations()
    }

    override fun showState(state: ContentState<List<ProgramEventItem>>) {
        loadingIndicator.setVisible(state is ContentState.Loading)
        offlineLabel.setVisible(state is ContentState.Empty)
        // Any state other than Content gives null here, so the adapter receives an empty list and
        // the previous rows are cleared.
        val items = (state as? ContentState.Content)?.content
        // The empty label appears only for Content with zero items, for example
        // Content(emptyList()); a Loading state leaves it hidden.
        emptyLabel.setVisible(items != null && items.isEmpty())
        adapter.setItems(items ?: emptyList())
    }
}
