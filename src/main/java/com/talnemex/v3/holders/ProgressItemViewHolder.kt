/*
 * Fills a movie card from a ContentListItem.Movie. The constructor looks up the five child views
 * once, and each accept call sets all of them from the wrapped item's properties, so a reused
 * holder shows only the latest movie.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.viewholders.ItemConsumer
import com.talnemex.widgets.BaseImageView

class ProgressItemViewHolder(itemView: View) : ItemConsumer<ContentListItem.Movie> {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val logo = itemView.findViewById<BaseImageView>(R.id.logo)
    private val background = itemView.findViewById<BaseImageView>(R.id.background)
    private val progress = itemView.findViewById<DonutProgress>(R.id.progress)

    override fun accept(item: ContentListItem.Movie) {
        title.text = item.item.name
        // The preview view shows the movie poster.
        preview.setImageSource(item.item.poster)
        logo.setImageSource(item.item.catalogLogo)
        // As in the episode card, the background view gets the studio logo.
        background.setImageSource(item.item.studioLogo)
        // The watched percentage is passed to the donut unchanged.
        progress.setProgress(item.progressPercents)
    }
}
