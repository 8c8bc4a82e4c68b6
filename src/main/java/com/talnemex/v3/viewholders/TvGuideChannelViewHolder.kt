/*
 * Binds one channel row of the TV guide: a favorite badge and the logo on the left, with the event
 * timeline handed to TvGuideChannelHolder. That holder gets the loading, empty and list views, and
 * it renders each ProgramEventItem with TimelineViewHolder. Event clicks go to onEventClick and
 * selections go to onEventSelected, while a tap on the channel area passes the channel to
 * onChannelClick.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ImageView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.tv.guide.core.schedule.TvGuideChannel
import com.talnemex.tv.guide.smartphone.TvGuideChannelHolder
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.widgets.AspectFrameLayout
import com.talnemex.widgets.BaseImageView

class TvGuideChannelViewHolder(
    itemView: View,
    onChannelClick: (ShortChannelItem) -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onEventSelected: (ProgramEventItem) -> Unit
) : ItemViewHolder<TvGuideChannel<ShortChannelItem, ProgramEventItem>>(itemView) {
    private val favoriteLabel = itemView.findViewById<ImageView>(R.id.favorite_label)
    private val favoriteLabelBackground = itemView.findViewById<ImageView>(R.id.favorite_label_background)
    private val channelLogo = itemView.findViewById<BaseImageView>(R.id.logo)
    private val channelContainer = itemView.findViewById<AspectFrameLayout>(R.id.channel_container)
    /**
     * This pixel size is given to the timeline as its itemWidth.
     */
    private val eventHeight = resources.getDimensionPixelSize(R.dimen.tv_guide_event_height)
    private val guideHolder = TvGuideChannelHolder<ShortChannelItem, ProgramEventItem>(
        loading = itemView.findViewById(R.id.loading),
        unavailable = itemView.findViewById(R.id.empty_text),
        eventsList = itemView.findViewById(R.id.events_recycler),
        onEventSelected = onEventSelected,
        itemWidth = eventHeight,
        registerViewHolder = {
            register<ProgramEventItem>(R.layout.item_program_timeline_event) {
                // Each event row forwards its clicks to onEventClick.
                TimelineViewHolder(it, onEventClick)
            }
        }
    )

    init {
        channelContainer.setOnClickListener {
            onChannelClicked(onChannelClick)
        }
    }

    private fun onChannelClicked(onChannelClick: (ShortChannelItem) -> Unit) {
        // Nothing happens until an item is bound.
        item?.channel?.let(onChannelClick)
    }

    override fun bindItem(item: TvGuideChannel<ShortChannelItem, ProgramEventItem>) {
        // The badge and its background are shown or hidden together.
        favoriteLabel.setVisible(item.channel.favorite)
        favoriteLabelBackground.setVisible(item.channel.favorite)
        channelLogo.setImageSource(item.channel.icon)
        guideHolder.bindChannel(item)
    }
}
