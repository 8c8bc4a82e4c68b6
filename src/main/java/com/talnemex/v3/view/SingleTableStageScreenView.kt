/*
 * Shows one tournament stage table in a RecyclerView, with a loading indicator and an offline
 * label beside it. The constructor registers a header item type and a row item type with a diff
 * adapter, then attaches a linear layout manager and that adapter to the list. Each showState call
 * sets both indicators from the state type and, for content, replaces the whole item list.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.contract.AccountContract
import com.talnemex.v3.contract.SingleTableStageView
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.Stage
import com.talnemex.v3.items.TableHeaderItem
import com.talnemex.v3.items.TournamentTableRowItem
import com.talnemex.v3.viewholders.TournamentTableRowViewHolder

class SingleTableStageScreenView(
    private val list: RecyclerView,
    private val loadingIndicator: ProgressBar,
    private val offlineLabel: View
) : MvpView<AccountContract>(), SingleTableStageView {
    /**
     * The adapter knows two item types. TableHeaderItem is bound through a DefaultViewHolder, and
     * TournamentTableRowItem through a TournamentTableRowViewHolder, each with its own layout.
     */
    private val adapter = DiffAdapter.create {
        register(TableHeaderItem::class.java, LayoutIds.tableItemLayout, dependencies, true, { DefaultViewHolder(it) }, null)
        register(
            TournamentTableRowItem::class.java,
            LayoutIds.tournamentTableRowLayout,
            dependencies,
            true,
            { TournamentTableRowViewHolder(it) },
            null
        )
    }

    /**
     * Runs once at construction, so the list already has its layout manager and adapter before any
     * showState call can reach it.
     */
    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.disableChangeAnimations()
    }

    /**
     * The two flags are set independently. Loading shows only the indicator, Empty shows only the
     * offline label, and any other state hides both. Only a Content state with non-null content
     * changes the list, so every other state keeps the previously shown rows.
     */
    override fun showState(state: ContentState<Stage.SingleTableStage>) {
        loadingIndicator.setVisible(state is ContentState.Loading)
        offlineLabel.setVisible(state is ContentState.Empty)
        (state as? ContentState.Content)?.content?.let {
            // The header row always goes first, followed by the table rows
            adapter.setItems(listOf(TableHeaderItem) + it.table.rows)
        }
    }
}
