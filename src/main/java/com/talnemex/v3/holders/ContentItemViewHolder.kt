/*
 * Fills an episode card from a ContentListItem.Episode. The constructor looks up the six child
 * views once, and each accept call sets all six from the wrapped item, so binding a different
 * episode to the same holder replaces every shown value.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.TextView
import com.bikomobile.donutprogress.DonutProgress
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.viewholders.ItemConsumer
import com.talnemex.widgets.BaseImageView

class ContentItemViewHolder(itemView: View) : ItemConsumer<ContentListItem.Episode> {
    private val title = itemView.findViewById<TextView>(R.id.seriesTitle)
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val logo = itemView.findViewById<BaseImageView>(R.id.logo)
    private val background = itemView.findViewById<BaseImageView>(R.id.background)
    private val progress = itemView.findViewById<DonutProgress>(R.id.progress)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)

    override fun accept(item: ContentListItem.Episode) {
        title.text = item.item.getSeriesName()
        // The episode label is built with a Context, which is taken from the preview view because
        // the holder keeps no other reference to one.
        subtitle.text = item.item.getEpisodeLabel(preview.context)
        preview.setImageSource(item.item.getPreview())
        logo.setImageSource(item.item.getCatalogLogo())
        // The view named background is filled with the studio logo, not with a separate backdrop
        // image.
        background.setImageSource(item.item.getStudioLogo())
        // progressPercents goes straight to the donut widget without any scaling or clamping here.
        progress.setProgress(item.progressPercents)
    }
}
