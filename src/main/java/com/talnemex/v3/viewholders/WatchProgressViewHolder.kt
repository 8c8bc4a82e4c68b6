/*
 * Binds an EpisodeEntry into an episode tile showing the poster, the name, an episode label and
 * the watch progress. The progress value chooses which indicators appear. Clicks report the
 * wrapped ShortEpisodeItem rather than the entry, so the click handler is set here and not passed
 * to the base holder.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EpisodeEntry
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.widgets.BaseImageView

class WatchProgressViewHolder(itemView: View, onItemClick: (item: ShortEpisodeItem) -> Unit) : ItemViewHolder<EpisodeEntry>(itemView) {
    private val poster: BaseImageView
    private val title: TextView
    private val number: TextView
    private val watchedOverlay: View
    private val progressView: DonutProgress
    private val watchCompleted: ImageView

    companion object {
        // Partially watched; 0 and 100 are shown by other views
        private val watchProgressRange = 1..99
    }

    init {
        poster = itemView.findViewById(R.id.poster)
        title = itemView.findViewById(R.id.title)
        number = itemView.findViewById(R.id.number)
        watchedOverlay = itemView.findViewById(R.id.watched_overlay)
        progressView = itemView.findViewById(R.id.episode_progress)
        watchCompleted = itemView.findViewById(R.id.watch_completed)
        // The entry is read at click time, so clicks before the first bind do nothing.
        itemView.setOnClickListener { item?.let { onItemClick(it.episode) } }
    }

    override fun bindItem(item: EpisodeEntry) {
        val episode = item.episode
        poster.setImageSource(episode.getPreview())
        title.text = episode.name
        number.text = episode.getEpisodeLabel(number.context)

        // Progress 40 shows the donut and the overlay. Progress 100 shows the completed icon and
        // the overlay but no donut. Progress 0 shows none of the three.
        progressView.progress = item.progress
        progressView.setVisible(item.progress in watchProgressRange)
        watchCompleted.setVisible(item.progress == 100)
        watchedOverlay.setVisible(item.progress > 0)
    }
}
