/*
 * Keeps one media controller for the resumed Activity and exposes its playback data to observers.
 * install() registers activity lifecycle callbacks and the Activity classes to follow. When a
 * listed Activity resumes and HudManager has a session token, a MediaControllerCompat is attached
 * to it and wrapped in a MediaPlaybackController, whose callbacks push state, metadata and extras
 * into three subjects. observePlaybackInfo() merges those subjects, and the transport methods
 * forward to the controller when one exists; pausing a listed Activity unregisters it and pushes
 * null into every subject.
 */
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
import com.talnemex.utils.lifecycle.ApplicationLifecycle
import lib.common.app.lifecycle.ActivityLifecycleCallbacksAdapter
import rx.Observable
import rx.subjects.BehaviorSubject
import kotlin.reflect.KClass

object MediaControllerManager {
    data class PlaybackInfo(
        val state: PlaybackStateCompat,
        val metadata: MediaMetadataCompat,
        val extras: Bundle?
    )

    /**
     * Null from a pause until the next resume that finds a session token; every transport command
     * is a no-op during that time.
     */
    private var controller: MediaPlaybackController? = null

    private var playbackInfo: PlaybackInfo? = null

    /**
     * Matched by exact runtime class, so a subclass of a listed Activity is not tracked.
     */
    private val trackedActivities = hashSetOf<KClass<out Activity>>()

    /**
     * Created without an initial value, so a new subscriber receives nothing until the first
     * update.
     */
    private val playbackStateSubject = BehaviorSubject.create<PlaybackStateCompat?>()
    private val mediaMetadataSubject = BehaviorSubject.create<MediaMetadataCompat?>()
    private val extrasSubject = BehaviorSubject.create<Bundle?>()

    private val lifecycleCallbacks = object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityResumed(activity: Activity) = initMediaControllerWrapper(activity)

        // Every pause clears the controller reference. Only a listed Activity's pause also
        // unregisters the controller and emits null to observers.
        override fun onActivityPaused(activity: Activity) {
            playbackInfo = null
            val currentController = controller
            if (currentController != null) {
                if (checkActivityTracked(activity)) {
                    currentController.unregister()
                    playbackStateSubject.onNext(null)
                    mediaMetadataSubject.onNext(null)
                    extrasSubject.onNext(null)
                }
                controller = null
            }
        }
    }

    /**
     * Repeated calls add to the set of tracked classes rather than replacing it.
     */
    fun install(application: Application, activityClasses: Set<KClass<out Activity>>) {
        ApplicationLifecycle.register(application, lifecycleCallbacks)

        trackedActivities.addAll(activityClasses)
    }

    /**
     * combineLatest emits only after all three subjects have emitted once, so extras must arrive
     * before any PlaybackInfo appears. After that, a null state or null metadata maps to null,
     * while null extras are passed through.
     */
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
        controller?.play()
    }

    fun pause() {
        controller?.pause()
    }

    fun stop() {
        controller?.stop()
    }

    fun skipToNext() {
        controller?.skipToNext()
    }

    fun skipToPrevious() {
        controller?.skipToPrevious()
    }

    fun togglePlayPause() {
        controller?.togglePlayPause()
    }

    /**
     * Rebuilds the controller for the activity that ActivityHolder reports, then asks it to
     * refresh. If that activity is not listed or there is no token, the existing controller, if
     * any, is refreshed instead.
     */
    fun refreshController() {
        initMediaControllerWrapper(ActivityHolder.getActivity())
        controller?.refreshState()
    }

    private fun initMediaControllerWrapper(activity: Activity) {
        if (checkActivityTracked(activity)) {
            // Without a session token nothing changes and the previous controller is kept.
            HudManager.getSessionToken()?.let {
                // Must come before getMediaController, which reads back the controller just set on
                // the activity.
                activity.attachMediaController(it)
                val mediaController =
                    MediaControllerCompat.getMediaController(activity)
                controller = MediaPlaybackController(
                    mediaControllerCompat = mediaController,
                    updateState = ::updatePlaybackState,
                    updateMetadata = ::updateMetadata,
                    updateExtras = ::updateExtras
                ).apply { register() }
            }
        }
    }

    /**
     * A null activity counts as untracked.
     */
    private fun checkActivityTracked(activity: Activity?): Boolean {
        if (activity == null) return false

        return trackedActivities.contains(activity::class)
    }

    private fun updatePlaybackState(state: PlaybackStateCompat) {
        playbackStateSubject.onNext(state)
    }

    private fun updateMetadata(metadata: MediaMetadataCompat) {
        mediaMetadataSubject.onNext(metadata)
    }

    private fun updateExtras(extras: Bundle) {
        extrasSubject.onNext(extras)
    }

    /**
     * Builds a fresh MediaControllerCompat for the token and sets it on the activity; a null token
     * leaves the activity unchanged.
     */
    private fun Activity.attachMediaController(sessionToken: MediaSessionCompat.Token?) {
        sessionToken?.let {
            MediaControllerCompat.setMediaController(this, MediaControllerCompat(this, it))
        }
    }
}
