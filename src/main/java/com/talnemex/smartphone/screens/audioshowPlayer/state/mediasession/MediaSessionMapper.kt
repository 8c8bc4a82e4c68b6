package com.talnemex.smartphone.screens.audioshowPlayer.state.mediasession

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentMetadata
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioPlaybackState
import com.talnemex.smartphone.screens.audioshowPlayer.state.PlayerState
import com.talnemex.utils.MediaControllerManager

/**
 * Mapper which converts media session state values [MediaControllerManager.PlaybackInfo] to expected in screen audioshow.
 */
object MediaSessionMapper {
    /**
     * Converts media metadata to audio metadata for the whole audioshow screen.
     */
    private fun toTrackMetadata(metadata: MediaMetadataCompat): AudioContentMetadata =
        with(metadata) {
            // MediaMetadataCompat returns null for missing string and bitmap keys and 0 for
            // missing long keys, so absent duration or track numbers arrive as 0.
            AudioContentMetadata(
                id = getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).orEmpty(),
                title = getString(MediaMetadataCompat.METADATA_KEY_TITLE).orEmpty(),
                subtitle = getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE).orEmpty(),
                duration = getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
                logo = getBitmap(MediaMetadataCompat.METADATA_KEY_ART),
                authors = getString(MediaMetadataCompat.METADATA_KEY_AUTHOR),
                trackNumber = getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER),
                numberTracks = getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS)
            )
        }

    /**
     * Converts playback state to audio playback state for the whole audioshow screen.
     */
    private fun toPlaybackSnapshot(state: PlaybackStateCompat): AudioPlaybackState =
        AudioPlaybackState(
            state = state.state,
            position = state.position,
            bufferedPosition = state.bufferedPosition
        )

    /**
     * Returns 0 for forward rewinding and 1 for any other direction.
     */
    fun rewindToValue(direction: RewindDirection): Int = if (direction == RewindDirection.FORWARD) {
        0
    } else {
        1
    }

    /**
     * Converts media controller data to player state, falling back to [PlayerState.Empty] when there is none.
     */
    fun mapPlayerState(data: MediaControllerManager.PlaybackInfo?): PlayerState = if (data != null) {
        // When the session carries no extras bundle, the content is treated as a TV channel.
        PlayerState.Loaded(
            playbackState = toPlaybackSnapshot(data.state),
            metadata = toTrackMetadata(data.metadata),
            extras = data.extras?.let { AudioContentExtras.BundleConverter.fromBundle(it) } ?: AudioContentExtras(type = AudioContentExtras.Type.TV_CHANNEL)
        )
    } else {
        PlayerState.Empty
    }
}
