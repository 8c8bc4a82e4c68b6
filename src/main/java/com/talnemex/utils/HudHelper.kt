package com.talnemex.utils

import android.content.Intent
import android.os.Bundle
import app.player.core.events.listener.PlaybackListener
import com.talnemex.libhud.ContentMetadata
import com.talnemex.libhud.HudContext
import com.talnemex.libhud.HudManager
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.MediaSource
import com.talnemex.v3.items.ContentIdentity

/** The player screen's access to the floating player (HUD): hand a player over to it and take it back. */
object HudHelper {

    /** The HUD's player when it plays [contentId] (any content for null); another content's player is released. */
    fun createPlayer(contentId: String?): MediaPlayerProxy? = HudManager.detachPlayer(contentId)

    fun isActive(): Boolean = HudManager.isHudShown()

    /** The name of the player the HUD holds, null when it holds none. */
    fun getActivePlayer(): String? = HudManager.getActiveName()

    /**
     * Opens the HUD with [source], playing on [player] (a new one when null). A minimized HUD has
     * no controls; the progress is already in the source's start position.
     */
    fun playMinimized(
        identity: ContentIdentity,
        source: MediaSource,
        @Suppress("UNUSED_PARAMETER") progress: Any?,
        player: MediaPlayerProxy?,
        listeners: List<PlaybackListener>?,
        returnIntent: Intent,
        image: String?,
        minimized: Boolean,
        uiMode: HudContext.HudUiMode,
        title: String?,
        subtitle: String?,
        extras: Bundle?
    ) {
        val context = HudContext(source)
            .setMetadata(ContentMetadata(identity.id).setTitle(title).setSubtitle(subtitle).setImageUrl(image))
            .setPlayer(player)
            .setMediaItems(listeners)
            .setReturnIntent(returnIntent)
            .setUiMode(uiMode)
            .setControlsEnabled(!minimized)
            .setExtras(extras)
        HudManager.open(context)
    }
}
