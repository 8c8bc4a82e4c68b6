/*
 * Fills one season page of the pager with a two-column grid of episodes, backed by an adapter
 * owned by that page. Episode taps go straight to the callback passed in.
 */
package com.talnemex.smartphone.screens.downloads.series

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.ItemPagerAdapter

class DownloadsSeasonViewHolder(
    itemView: View,
    position: Int,
    onEpisodeClick: (DownloadsEpisode) -> Unit,
    onDownloadSeasonClick: (DownloadsSeason) -> Unit
) : ItemPagerAdapter.ViewHolder<DownloadsSeason>(itemView, position) {
    private val list = itemView.findViewById<RecyclerView>(ResourceIds.list)
    /**
     * Each page gets its own diff adapter, so one season's episode list never mixes with
     * another's.
     */
    private val adapter = DiffAdapter.create {
        register<DownloadsEpisode>(LayoutIds.itemDownloadsEpisode) {
            DownloadsEpisodeViewHolder(it, onEpisodeClick)
        }
    }

    init {
        list.layoutManager = GridLayoutManager(itemView.context, 2)
        list.adapter = adapter
        list.isNestedScrollingEnabled = true

        // Turns off change animations, so a diffed update redraws an episode in place.
        list.disableChangeAnimations()
    }

    override fun bind(item: DownloadsSeason) {
        // Each bind hands the season's episodes to the diff adapter, which compares them with the
        // previous list for this page.
        adapter.setItems(item.episodes)
    }
}
