/*
 * Fills a title, subtitle and authors block from AudioContentMetadata, and shows the block only
 * for AOD content. For multi-track items, the track's subtitle becomes the main title, falling
 * back to a formatted track number. The content title then moves to the subtitle line. A single
 * track shows only its title.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentMetadata

class AudioMetadataViewBinder(private val container: View) {
    private val titleView: TextView = container.findViewById(ResourceIds.title)
    private val subtitleView: TextView = container.findViewById(ResourceIds.subtitle)
    private val authorsView: TextView = container.findViewById(ResourceIds.authors)

    fun bind(metadata: AudioContentMetadata, containerType: AudioContentExtras.Type) {
        if (containerType == AudioContentExtras.Type.AOD) {
            container.setVisible(true)
            authorsView.setTextOrGone(metadata.authors)

            // Example: numberTracks 3, blank subtitle, trackNumber 2 gives a title of
            // fmt_rang_track_format filled with 2, and metadata.title is passed to setTextOrGone
            // on the subtitle line.
            if (metadata.numberTracks > 1) {
                // isBlank treats a whitespace-only subtitle as missing, so it falls back to the
                // track number.
                titleView.text = metadata.subtitle.takeIf { !it.isBlank() }
                    ?: subtitleView.resources.getString(StringIds.fmt_rang_track_format, metadata.trackNumber)

                subtitleView.setTextOrGone(metadata.title)
            } else {
                titleView.text = metadata.title
                subtitleView.setVisible(false)
            }
        } else {
            // Any other type, such as the RADIO extras built in
            // AudioPlayerStartingHelper.startPlayer, hides the whole block. The child views keep
            // whatever they last showed.
            container.setVisible(false)
        }
    }
}
