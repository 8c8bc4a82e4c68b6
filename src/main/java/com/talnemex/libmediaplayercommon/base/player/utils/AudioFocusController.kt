/*
 * Ties playback to Android audio focus: setting isPlaying requests focus on start and abandons it
 * on stop, and the system's focus callbacks then resume, pause, stop, duck or mute through the
 * supplied lambdas and VolumeController. A transient loss that pauses sets resumeOnFocusGain,
 * which keeps focus held through a later isPlaying = false and makes the next gain call resume.
 * Volume lowered for ducking or muting is saved and restored on gain or on permanent loss.
 */
package com.talnemex.libmediaplayercommon.base.player.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.media.AudioManager.STREAM_MUSIC
import android.os.Build
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.Log

/**
 * shouldBePausedOnFocusLoss chooses pause over mute on a transient loss, and pause over stop on a
 * permanent loss.
 */
class AudioFocusController(
    private val volumeHelper: VolumeController,
    private val shouldBePausedOnFocusLoss: () -> Boolean,
    private val resume: () -> Unit,
    private val pause: () -> Unit,
    private val stop: () -> Unit
) : AudioManager.OnAudioFocusChangeListener {
    private val audioManager: AudioManager =
        BaseApplication.instance.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var resumeOnFocusGain = false //Флаг для различия аудиофокуса от LOSS и LOSS_TRANSIENT
    private var playing = false
    private var focusRequest: AudioFocusRequest? = null //Только для Android 8.0+. Для прочих SDK обычный AudioManager.requestAudioFocus
    /**
     * Absolute stream volume captured before ducking or muting; it is meaningful only while
     * volumeSaved is true.
     */
    private var savedVolume = 0
    private var volumeSaved = false //Запомнен ли уровень громкости из-за фокуса

    var isPlaying: Boolean
        get() = playing
        set(value) {
            // Only a real change touches focus, so repeated sets with the same value neither
            // re-request nor abandon it.
            if (playing != value) {
                Log.d(this, "set isPlaying $value")

                if (value) {
                    // Cleared before the request so that an earlier transient pause can't trigger
                    // a resume on the next gain.
                    resumeOnFocusGain = false
                    requestAudioFocus()
                } else {
                    abandonAudioFocus()
                }
            }

            playing = value
        }

    /**
     * The flag is cleared first because abandonAudioFocus does nothing while it is set.
     */
    fun releaseFocus() {
        resumeOnFocusGain = false
        abandonAudioFocus()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        Log.d(this, "onAudioFocusChange $focusChange")
        when (focusChange) {
            // Resumes only after a pause caused by a transient loss; otherwise it restores a
            // ducked or muted volume if one was saved. The flag is cleared either way.
            AUDIOFOCUS_GAIN -> {
                //Если надо возобноваить воспоизведение после паузы из-аудиофокуса - как бы неявно при этом и
                //включить отключившийся звук
                if (resumeOnFocusGain && !isPlaying) {
                    Log.d(this, "AUDIOFOCUS_GAIN, resume")
                    resume()
                } else if (isPlaying && volumeSaved) { //Иначе только вернёт изначальный уровень громкости, если он был запомнен и меняли из-за фокуса
                    Log.d(this, "AUDIOFOCUS_GAIN, set last volume")
                    volumeHelper.setVolume(savedVolume)
                    volumeSaved = false
                }

                resumeOnFocusGain = false
            }
            AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> { //Начнём приглушать звук - запоминаем текущий
                Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, duck volume")
                savedVolume = volumeHelper.getVolume()
                volumeSaved = true
                // Example: with a maximum of 15 steps, 0.2 × 15 = 3.0 truncates to step 3, and a
                // later gain restores savedVolume.
                volumeHelper.setVolumeFraction(0.2f) //И на 1/5 громкости устанавливаем
            }
            AUDIOFOCUS_LOSS_TRANSIENT -> { //Либо заглушиим, либо флаг поднимет и на паузу поставим
                // Ignored when not playing. Pausing raises resumeOnFocusGain so the next gain
                // resumes, while muting saves the volume for gain to restore.
                if (isPlaying) {
                    if (shouldBePausedOnFocusLoss()) {
                        Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT, pause")
                        resumeOnFocusGain = true
                        pause()
                    } else {
                        Log.d(this, "AUDIOFOCUS_LOSS_TRANSIENT, mute")
                        savedVolume = volumeHelper.getVolume()
                        volumeSaved = true
                        volumeHelper.setVolume(0)
                    }
                }
            }
            AUDIOFOCUS_LOSS -> { //Пауза или остановка, ничего не запоминаем
                if (isPlaying) {
                    Log.d(this, "AUDIOFOCUS_LOSS, isPlaying=$isPlaying")
                    // Restores a ducked or muted volume so the stream isn't left quiet once focus
                    // is gone for good.
                    if (volumeSaved) {
                        volumeHelper.setVolume(savedVolume)
                        volumeSaved = false
                    }
                    abandonAudioFocus()

                    // Cleared so that a later gain doesn't resume playback after a permanent loss.
                    resumeOnFocusGain = false

                    if (shouldBePausedOnFocusLoss()) {
                        Log.d(this, "AUDIOFOCUS_LOSS, pause")
                        pause()
                    } else {
                        Log.d(this, "AUDIOFOCUS_LOSS, stop")
                        stop()
                    }
                }
            }
        }
    }

    private fun requestAudioFocus() : Boolean {
        val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Kept in focusRequest so abandonAudioFocus can pass the same request back. Because
            // delayed gain is accepted, a delayed result counts as not granted here.
            focusRequest = AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(this)
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(true)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .build()

            focusRequest?.let {
                audioManager.requestAudioFocus(it)
            } == AUDIOFOCUS_REQUEST_GRANTED
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(this, STREAM_MUSIC, AUDIOFOCUS_GAIN) == AUDIOFOCUS_REQUEST_GRANTED
        }

        Log.d(this, "requestAudioFocus() success=$success")
        return success
    }

    private fun abandonAudioFocus() {
        Log.d(this, "abandonAudioFocus() playOnAudioFocus = $resumeOnFocusGain")
        // While a transient-loss pause waits to resume, focus is kept so the gain callback can
        // still arrive.
        if (!resumeOnFocusGain) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val success = focusRequest?.let {
                    audioManager.abandonAudioFocusRequest(it)
                } == AUDIOFOCUS_REQUEST_GRANTED
                // The stored request is dropped only when the system reports success; a null
                // request compares unequal to granted.
                if (success) {
                    focusRequest = null
                }
            } else {
                @Suppress("DEPRECATION")
                audioManager.abandonAudioFocus(this)
            }
        }
    }

    companion object
}
