package com.talnemex.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.libhud.HudManager
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.utils.lifecycle.LifecycleRegistry
import rx.Observable
import kotlin.reflect.KClass

object MediaControllerManager {
    data class PlaybackInfo(
        val state: PlaybackStateCompat,
        val metadata: MediaMetadataCompat,
        val extras: Bundle?
    )

    private var controller: MediaController? = null

    private var playbackInfo: PlaybackInfo? = null

    private val trackedActivities = hashSetOf<KClass<out Activity>>()

    private val playbackStateSubject = rx.subjects.a.Q0<PlaybackStateCompat?>()
    private val mediaMetadataSubject = rx.subjects.a.Q0<MediaMetadataCompat?>()
    private val extrasSubject = rx.subjects.a.Q0<Bundle?>()

    private val lifecycleCallbacks = object : d.c.a.a.a() {
        override fun onActivityResumed(activity: Activity) = initMediaControllerWrapper(activity)

        override fun onActivityPaused(activity: Activity) {
            playbackInfo = null
            val currentController = controller
            if (currentController != null) {
                if (checkActivityTracked(activity)) {
                    currentController.unregister()
                    playbackStateSubject.f(null)
                    mediaMetadataSubject.f(null)
                    extrasSubject.f(null)
                }
                controller = null
            }
        }
    }

    fun install(application: Application, activityClasses: Set<KClass<out Activity>>) {
        LifecycleRegistry.register(application, lifecycleCallbacks)

        trackedActivities.addAll(activityClasses)
    }

    fun observePlaybackInfo(): Observable<PlaybackInfo?> =
        Observable.combineLatest(
            playbackStateSubject,
            mediaMetadataSubject,
            extrasSubject
        ) { state, metadata, extras ->
            if (state != null && metadata != null) {
                PlaybackInfo(state, metadata, extras)
            } else {
                null
            }
        }

    fun skipToQueueItem(queueItemId: Int) {
        controller?.skip(queueItemId)
    }

    fun seekTo(newPosition: Long) {
        controller?.seekTo(newPosition)
    }

    fun play() {
        controller?.fastForward()
    }

    fun pause() {
        controller?.rewind()
    }

    fun stop() {
        controller?.stop()
    }

    fun skipToNext() {
        controller?.togglePlayPause()
    }

    fun refreshController() {
        initMediaControllerWrapper(ActivityHolder.getActivity())
        controller?.refreshState()
    }

    private fun initMediaControllerWrapper(activity: Activity) {
        if (checkActivityTracked(activity)) {
            HudManager.sessionToken?.let {
                activity.attachMediaController(it)
                val mediaController =
                    MediaControllerCompat.getMediaController(activity)
                controller = MediaController(
                    mediaController = mediaController,
                    onState = ::updatePlaybackState,
                    onMetadata = ::updateMetadata,
                    onExtras = ::updateExtras
                ).apply { register() }
            }
        }
    }

    private fun checkActivityTracked(activity: Activity?): Boolean {
        if (activity == null) return false

        return trackedActivities.contains(activity::class)
    }

    private fun updatePlaybackState(state: PlaybackStateCompat) {
        playbackStateSubject.f(state)
    }

    private fun updateMetadata(metadata: MediaMetadataCompat) {
        mediaMetadataSubject.f(metadata)
    }

    private fun updateExtras(extras: Bundle) {
        extrasSubject.f(extras)
    }

    private fun Activity.attachMediaController(sessionToken: MediaSessionCompat.Token?) {
        sessionToken?.let {
            MediaControllerCompat.setMediaController(this, MediaControllerCompat(this, it))
        }
    }
}
