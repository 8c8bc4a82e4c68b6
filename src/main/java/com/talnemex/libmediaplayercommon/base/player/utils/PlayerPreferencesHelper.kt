package com.talnemex.libmediaplayercommon.base.player.utils

/**
 * Player preferences read by the audio player's stream sources.
 */
object PlayerPreferencesHelper {
    @JvmStatic
    fun getAudioTrackDefaultLanguage(): String = PlayerSettings.defaultAudioLanguage()
}
