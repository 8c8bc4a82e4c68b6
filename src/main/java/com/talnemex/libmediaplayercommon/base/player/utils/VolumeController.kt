package com.talnemex.libmediaplayercommon.base.player.utils

import android.content.Context
import android.media.AudioManager

/**
 * Класс для управления громкостью. Дополнительно есть возможность устанавливать громкость 0-1,
 * как будто громкость всё еще управляется ползунком, как на десктопах
 */
class VolumeController(context: Context) {
    companion object

    private val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    /**
     * Falls back to 1 without an AudioManager, keeping the division below nonzero.
     */
    private val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1
    private var startVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
    /**
     * Example: volume 7 of a maximum of 15 gives about 0.47.
     */
    private var volumeFraction = startVolume / maxVolume.toFloat()

    /**Получить текущую громкость*/
    fun getVolume() = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

    /**Установить текущую громкость*/
    fun setVolume(volume: Int) = audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)

    /**Установить текущую громкость долей от максимальной*/
    fun setVolumeFraction(fraction: Float) {
        // Truncated toward zero: 0.5 of 15 is 7.5, which sets 7.
        val absVolume = fraction * maxVolume
        audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, absVolume.toInt(), 0)
    }
}
