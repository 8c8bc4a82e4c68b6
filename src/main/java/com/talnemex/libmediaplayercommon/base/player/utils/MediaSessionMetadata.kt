/*
 * Extension that replaces a media session's metadata with a freshly built set: id, title and track
 * position, plus any optional description, author, art and duration.
 */
package com.talnemex.libmediaplayercommon.base.player.utils

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

@Suppress("DEPRECATION")
fun MediaSessionCompat.updateMetadata(
    id: String,
    title: String,
    desc: String?,
    icon: Bitmap?,
    durationMs: Long?,
    mediaTitle: String?,
    trackNumber: Long,
    trackCount: Long
) {
    // A new builder is made on each call, so keys from the previous metadata aren't carried over.
    val metadataBuilder = MediaMetadataCompat.Builder()
    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
    // The title is stored under both title keys, and null optional values leave their keys out
    // entirely.
    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
    metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
    metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, trackCount)
    desc?.let {
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, it)
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it)
    }
    mediaTitle?.let {
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, it)
    }
    icon?.let {
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, it)
    }
    durationMs?.let {
        // Zero or negative durations are written as 0 (for example, -1 becomes 0), and a null
        // duration omits the key.
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, if (it <= 0) 0 else it)
    }

    setMetadata(metadataBuilder.build())
}
