/*
 * Keeps one volume level in which 1.0 equals the maximum system volume. When gain is available,
 * the level can go up to 2.0. Steps and fractions both update systemVolumeLevel and volumeLevel
 * together. The system stream then receives the part up to its maximum, and the player receives a
 * gain factor for anything above 1. Example: with a maximum of 15 and gain on, a level of 20 steps
 * sets the stream to 15 and the player volume to about 1.333.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.content.Context
import android.media.AudioManager
import com.talnemex.app.TvApplication
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.smartphone.R
import com.talnemex.utils.Log

/**
 * Keeps the system stream volume and the player gain volume in sync.
 */
class VolumeHelper(
    context: Context,
    private val setPlayerVolume: (Float) -> Unit
) {
    companion object {
        /**
         * This value is read from resources once and shared by all instances.
         */
        private val VOLUME_GAIN_ENABLED by lazy {
            TvApplication.instance.resources.getBoolean(R.bool.volumeGainEnabled)
        }
    }

    /**
     * If the audio manager is null, the maximum counts as 1, the current volume as 0, and writes
     * to the stream are skipped.
     */
    private val audioManager by lazy { context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager }

    /**
     * The fallback of 1 prevents division by zero when the step level is converted into
     * volumeLevel.
     */
    private fun getMaxSystemVolume(): Int =
        audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1
    private fun getMaxVolumeScale(): Int = if (isGainAvailable()) 2 else 1

    private var systemVolumeLevel: Int
    private var volumeLevel: Float
    /**
     * This starts at 1f, so the player is called only once the level goes above 1.
     */
    private var appliedPlayerVolume: Float = 1f

    init {
        val maxVolume = getMaxSystemVolume()
        systemVolumeLevel = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        // Example: a stream volume of 7 out of 15 gives about 0.467.
        volumeLevel = systemVolumeLevel.toFloat() / maxVolume
    }

    /**
     * Gain needs both the resource flag and a player type greater than 1.
     */
    private fun isGainAvailable() =
        VOLUME_GAIN_ENABLED && SurfaceUtils.getPlayerType() > 1

    /** Changes the volume by a number of system volume steps. */
    fun adjustVolumeBySteps(step: Int) {
        val maxSysVolume = getMaxSystemVolume()
        adjustSystemVolume(step, maxSysVolume)

        setSystemVolume(maxSysVolume)
        applyPlayerVolume()
    }

    /** Changes the volume by a relative fraction. */
    fun adjustVolumeByFraction(increment: Float) {
        val maxSysVolume = getMaxSystemVolume()
        adjustPlayerVolume(increment, maxSysVolume)

        setSystemVolume(maxSysVolume)
        applyPlayerVolume()
    }

    private fun adjustSystemVolume(step: Int, maxSysVolume: Int) {
        // The step level may go past the stream maximum up to twice that maximum. Example: with a
        // maximum of 15 and gain on, 14 + 3 gives 17, which is a level of about 1.133. Without
        // gain, the cap is 15.
        systemVolumeLevel = (systemVolumeLevel + step).coerceIn(0, getMaxVolumeScale() * maxSysVolume)
        volumeLevel = systemVolumeLevel.toFloat() / maxSysVolume
    }

    private fun adjustPlayerVolume(increment: Float, maxSysVolume: Int) {
        volumeLevel = (volumeLevel + increment).coerceIn(0f, getMaxVolumeScale().toFloat())
        // toInt truncates, so a level of 0.5 with a maximum of 15 gives 7 steps, while volumeLevel
        // keeps 0.5.
        systemVolumeLevel = (volumeLevel * maxSysVolume).toInt()
    }

    private fun setSystemVolume(maxSysVolume: Int) {
        // The stream never receives more than its maximum. It is written only when the value
        // differs from the stream's current volume.
        val clampedSystemVolumeLevel = systemVolumeLevel.coerceIn(0, maxSysVolume)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        if (clampedSystemVolumeLevel != currentVolume) {
            try {
                Log.debugFor(this, "set volume to audio manager, volume=$clampedSystemVolumeLevel")
                // Flags of 0 mean no system volume panel is shown. A SecurityException is only
                // logged, and the internal levels keep their new values.
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, clampedSystemVolumeLevel, 0)
            } catch (e: SecurityException) {
                Log.errorFor(this, e)
            }
        }
    }

    private fun applyPlayerVolume() {
        if (isGainAvailable()) {
            // The player volume is never below 1, so quieter settings come only from the stream.
            // Without gain, the player volume is never changed.
            val playerVolume = if (volumeLevel > 1f) volumeLevel else 1f
            if (playerVolume != appliedPlayerVolume) {
                Log.debugFor(this, "set volume to player, volume=$playerVolume")
                setPlayerVolume(playerVolume)
                appliedPlayerVolume = playerVolume
            }
        }
    }

    /**
     * Returns a value between 0 and the gain scale (1 or 2). Before any adjustment, it reflects
     * the stream volume read in init.
     */
    fun getVolume(): Float = volumeLevel
}
