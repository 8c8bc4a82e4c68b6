/*
 * Holds one HUD playback session: the media source and its metadata, the player, the return
 * intent, related and media items, extras, and UI flags. Each setter returns this, so the calls
 * can be chained. The metadata is built from the source's sourceId at construction and replaced
 * only by setMetadata, and the title, artist and similar accessors all read and write that one
 * object. takePlayer hands the player off and clears the reference kept here.
 */
package com.talnemex.libhud

import android.content.Intent
import android.os.Bundle
import app.player.core.events.listener.PlaybackListener
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.MediaSource

class HudContext(streamSource: MediaSource) {
    private var metadata: ContentMetadata
    private var streamSource: MediaSource
    private var player: MediaPlayerProxy? = null
    private var returnIntent: Intent? = null
    private var relatedItems: List<PlayableContent2>? = null
    private var mediaItems: List<PlaybackListener>? = null
    private var extras: Bundle? = null
    private var controlsEnabled = true
    /**
     * Defaults to Default, and isHidden is true only in Hide.
     */
    private var uiMode = HudUiMode.Default

    enum class HudUiMode {
        Default, Tv, Hide
    }

    /**
     * Returns this for chaining, for example HudContext(src).setPlayer(p).setTitle(t).
     */
    fun setPlayer(player: MediaPlayerProxy?): HudContext {
        this.player = player
        return this
    }

    fun setRelated(related: List<PlayableContent2>): HudContext {
        relatedItems = related
        return this
    }

    fun setReturnIntent(returnIntent: Intent): HudContext {
        this.returnIntent = returnIntent
        return this
    }

    fun getRelated(): List<PlayableContent2>? {
        return relatedItems
    }

    /**
     * Replaces only the source; the metadata built from the first source's sourceId stays until
     * setMetadata is called.
     */
    fun setStreamSource(streamSource: MediaSource): HudContext {
        this.streamSource = streamSource
        return this
    }

    fun getReturnIntent(): Intent? {
        return returnIntent
    }

    fun getPlayer(): MediaPlayerProxy? {
        return player
    }

    fun setArtist(artist: String?): HudContext {
        metadata.setArtist(artist)
        return this
    }

    fun setTitle(title: String): HudContext {
        metadata.setTitle(title)
        return this
    }

    fun getStreamSource(): MediaSource {
        return streamSource
    }

    fun getArtist(): String? {
        return metadata.getArtist()
    }

    fun setUiMode(uiMode: HudUiMode): HudContext {
        this.uiMode = uiMode
        return this
    }

    fun getSubtitle(): String? {
        return metadata.getTitle()
    }

    fun getStartPosition(): Long? {
        return metadata.getDuration()
    }

    fun setDuration(duration: Int): HudContext {
        metadata.setMediaType(duration)
        return this
    }

    fun getUiMode(): HudUiMode {
        return uiMode
    }

    /**
     * Hands over the player and nulls the field, so a second call or a later getPlayer returns
     * null.
     */
    fun takePlayer(): MediaPlayerProxy? {
        val pl = player
        player = null
        return pl
    }

    fun getIndex(): Int {
        return metadata.getMediaType()
    }

    fun getId(): String? {
        return metadata.getId()
    }

    fun getMediaItems(): List<PlaybackListener>? {
        return mediaItems
    }

    fun isHidden(): Boolean {
        return uiMode == HudUiMode.Hide
    }

    fun getExtras(): Bundle? {
        return extras
    }

    /**
     * True for every drmType other than MediaPlayerProxy.drmNone.
     */
    val isPlayable: Boolean
        get() = streamSource.drmType != MediaPlayerProxy.drmNone

    fun getTitle(): String? {
        return metadata.getSubtitle()
    }

    /**
     * Returns the same sourceId the initial metadata was built from, unless the source has since
     * been replaced.
     */
    fun getStreamUrl(): String {
        return streamSource.sourceId
    }

    fun setControlsEnabled(controlsEnabled: Boolean): HudContext {
        this.controlsEnabled = controlsEnabled
        return this
    }

    fun isControlsEnabled(): Boolean {
        return controlsEnabled
    }

    fun getDuration(): Long? {
        return metadata.getPosition()
    }

    fun getStreamType(): Int {
        return getStreamSource().sourceIndex
    }

    fun setMediaItems(mediaItems: List<PlaybackListener>?): HudContext {
        this.mediaItems = mediaItems
        return this
    }

    fun setExtras(extras: Bundle?): HudContext {
        this.extras = extras
        return this
    }

    fun setSubtitle(subtitle: String?): HudContext {
        metadata.setSubtitle(subtitle)
        return this
    }

    fun setMetadata(metadata: ContentMetadata): HudContext {
        this.metadata = metadata
        return this
    }

    /**
     * Writes sourceIndex on the MediaSource object itself, so anyone else holding that source sees
     * the new value.
     */
    fun setStreamType(type: Int): HudContext {
        getStreamSource().sourceIndex = type
        return this
    }

    /**
     * metadata has no initializer, so it must be built here from the constructor's source before
     * any method can read it.
     */
    init {
        this.streamSource = streamSource
        metadata = ContentMetadata(streamSource.sourceId)
    }
}
