/*
 * Binds one row for a downloaded episode. The preview filter and delete mark follow the wrapper's
 * mark flag, and the title, preview, error icon and details come from the episode's download item.
 * The current profile decides two separate things: whether the error icon and error color appear
 * (availability), and whether details show the size, quality and expiry summary or a
 * downloaded-by-another-user message (ownership). Taps go through the base holder's click
 * callback, and long presses pass the bound item's id to the long-click callback.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.api.AccessTokenStore
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.getViewColor
import com.talnemex.kotlin.extensions.view.getViewString
import com.talnemex.kotlin.extensions.view.getViewStringFormatted
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.screens.downloads.main.DownloadItemOverlays
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark
import com.talnemex.utils.ExpiryHelper
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

class EpisodeViewHolder(
    itemView: View,
    onItemClick: ((item: WithDeleteMark<DownloadedEpisodesScreenView.Episode>) -> Unit),
    onLongClick: ((itemId: String?) -> Unit)
) : ItemViewHolder<WithDeleteMark<DownloadedEpisodesScreenView.Episode>>(itemView, onItemClick) {
    private val preview: BaseImageView = itemView.findViewById(ResourceIds.ivPreview)
    private val title: TextView = itemView.findViewById(ResourceIds.tvTitle)
    private val subtitle: TextView = itemView.findViewById(ResourceIds.tvSubtitle)
    private val details: TextView = itemView.findViewById(ResourceIds.tvDetails)
    private val progress: DonutProgressNoText = itemView.findViewById(ResourceIds.progress)
    private val icon: ImageView = itemView.findViewById(ResourceIds.ivStatusIcon)
    private val deleteMark: ImageView = itemView.findViewById(ResourceIds.ivDeleteMark)
    private val error: ImageView = itemView.findViewById(ResourceIds.ivError)

    /**
     * These three views are never updated in bindItem, so hiding them once keeps them hidden for
     * every episode bound later.
     */
    init {
        progress.setVisible(false)
        subtitle.setVisible(false)
        icon.setVisible(false)
        // Returning true consumes the long press so that it does not also fire the item click. A
        // holder with no bound item or a null id reports nothing.
        itemView.setOnLongClickListener {
            item?.id?.let { onLongClick(it) }
            true
        }
    }

    override fun bindItem(item: WithDeleteMark<DownloadedEpisodesScreenView.Episode>) {
        val episode = item.item.item
        val info = episode.info
        DownloadItemOverlays.bindPreviewFilter(item.markedToDelete, preview)
        DownloadItemOverlays.bindDeleteMark(item.markedToDelete, deleteMark)
        // Both conditions must hold. For example, an episode its info allows for this profile but
        // whose renewal failed is still shown with the error icon and error color.
        val availableForCurrentUser =
            info.isAvailable(AccessTokenStore.profileId) && !episode.isRenewFailed
        preview.setImageSource(episode.preview)
        title.text = episode.name
        error.setVisible(!availableForCurrentUser)
        details.text =
            if (info.matchesUser(AccessTokenStore.profileId)) {
                // A null size yields an empty string and a null quality falls back to LOW's short
                // title. The expiry text also receives the renew-failed flag, so a failed renewal
                // can be reflected there.
                details.getViewStringFormatted(
                    StringIds.downloadDetails,
                    info.size?.format(details.resources).orEmpty(),
                    (episode.quality ?: DownloadQuality.LOW).shortTitleRes.let(details.resources::getString),
                    ExpiryHelper.formatExpiry(
                        details.resources,
                        item.item.expiresAt,
                        episode.isRenewFailed
                    ),
                )
            } else {
                details.getViewString(StringIds.downloadedByOtherUser)
            }
        // Color follows availability, not ownership, so another profile's download that is still
        // available keeps the default color.
        details.setTextColor(
            details.getViewColor(if (availableForCurrentUser) ColorResources.defaultText else ColorResources.errorText)
        )
    }
}
