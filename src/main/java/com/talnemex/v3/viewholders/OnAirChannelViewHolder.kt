/*
 * Binds a live-channel card: preview image, logo, channel name with a favorite icon, the current
 * event's progress and text, and inline playback of the stream. The playback listener is set once
 * in init and toggles the preview image, hiding it while video plays and restoring it from the
 * currently bound item when playback stops. The click callback gets the item's channel rather than
 * the whole item, and recycling stops the player.
 */
package com.talnemex.v3.viewholders

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setCompoundDrawableResources
import com.talnemex.kotlin.extensions.view.setCompoundDrawablesTinted
import com.talnemex.smartphone.R
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.bind
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.PlayerView
import com.talnemex.widgets.TimelineProgressBar

class OnAirChannelViewHolder(
    itemView: View,
    onItemClick: ((ShortChannelItem) -> Unit)?
) : ItemViewHolder<OnAirChannelItem>(
    itemView,
    onItemClick?.let { { item: OnAirChannelItem -> it(item.channel) } }
) {

    private val imageView = itemView.findViewById<BaseImageView>(R.id.image)
    private val logoView = itemView.findViewById<BaseImageView>(R.id.logo)
    private val progressBar = itemView.findViewById<TimelineProgressBar>(R.id.progress)
    private val eventNameView = itemView.findViewById<TextView>(R.id.event_name)
    private val channelNameView = itemView.findViewById<TextView>(R.id.channel_name)
    private val playerView = itemView.findViewById<PlayerView>(R.id.player)
    private val markerView = itemView.findViewById<TextView>(R.id.channel_marker)

    private val timeFormat = android.text.format.DateFormat.getTimeFormat(context)

    // Lets the listener created in init reach the preview of whichever item is bound now.
    private var currentItem: OnAirChannelItem? = null

    init {
        playerView.setListener(object : PlayerView.PlaybackListener {
            override fun onPlaybackStopped() {
                imageView.setImageSource(currentItem?.channel?.preview)
                imageView.visibility = View.VISIBLE
            }

            override fun onPlaybackStarted() {
                imageView.visibility = View.INVISIBLE
                // The preview source is cleared while hidden; onPlaybackStopped loads it again
                // from currentItem.
                imageView.setImageSource(null)
            }
        })
    }

    override fun onRecycled() {
        // Stops playback before the base recycling so a reused card does not keep playing the
        // previous stream.
        playerView.stopPlayback()
        super.onRecycled()
    }

    override fun bindItem(item: OnAirChannelItem) {
        currentItem = item
        imageView.setImageSource(item.channel.preview)
        logoView.setImageSource(item.channel.icon)
        channelNameView.text = item.channel.name
        if (item.channel.favorite) {
            channelNameView.setCompoundDrawableResources(
                R.drawable.ic_favorite,
                tint = ColorStateList.valueOf(ContextCompat.getColor(channelNameView.context, R.color.accent))
            )
        } else {
            channelNameView.setCompoundDrawablesTinted()
        }
        item.event.let {
            // Both bounds are epoch milliseconds, or null when there is no event.
            progressBar.setRange(
                it?.startAt?.time,
                it?.endAt?.time
            )
            if (it != null) {
                // The start time uses the device's time format, so a 12-hour setting gives e.g.
                // "9:30 PM News".
                eventNameView.text = "${timeFormat.format(it.startAt)} ${it.name}"
            } else if (item.isLiveEmpty) {
                eventNameView.setText(R.string.msg_broadcast_will_start_soon)
            } else {
                eventNameView.setText(R.string.msg_information_about_program_not_available)
            }
        }
        // With no stream URL the player is stopped, so a reused card never keeps the previous
        // channel's video.
        item.streamUrl?.let { streamUrl ->
            playerView.play(streamUrl, item.channel.name)
        } ?: playerView.stopPlayback()

        item.channel.marker.bind(markerView)
    }
}
