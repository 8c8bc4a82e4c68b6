package com.talnemex.libmediaplayercommon.base.player.utils

import java.util.Locale

/**
 * Player settings chosen by the user during the session: preferred audio and subtitle languages and
 * the bandwidth limit.
 */
object PlayerSettings {
    private const val MAX_BUFFER_SIZE = 30000

    @Volatile
    private var audioLanguage: String? = null

    @Volatile
    private var subtitleLanguage: String? = null

    @Volatile
    private var bandwidthLimit = 0

    @JvmStatic
    fun defaultAudioLanguage(): String = audioLanguage ?: Locale.getDefault().language

    @JvmStatic
    fun defaultSubtitleLanguage(): String = subtitleLanguage ?: "und"

    @JvmStatic
    fun setAudioLanguage(language: String) {
        audioLanguage = language
    }

    @JvmStatic
    fun setSubtitleLanguage(language: String) {
        subtitleLanguage = language
    }

    @JvmStatic
    fun setBandwidthLimit(limit: Int) {
        bandwidthLimit = limit
    }

    /** The lower bound handed to the player: the bandwidth limit, 0 for none. */
    @JvmStatic
    fun minBufferSize(): Int = bandwidthLimit

    @JvmStatic
    fun maxBufferSize(): Int = MAX_BUFFER_SIZE

    @JvmStatic
    fun seekRangeStart(): Int = minBufferSize()

    @JvmStatic
    fun seekRangeEnd(): Int = maxBufferSize()

    /** The language pair handed to the player as its header: audio language, subtitle language. */
    @JvmStatic
    fun headerName(): String = defaultAudioLanguage()

    @JvmStatic
    fun headerValue(): String = defaultSubtitleLanguage()
}
