/*
 * States from the base listener's stateSubject feed a PlayerStateTimer, and an RxHeartbeat calls
 * sendStats on each beat. Its onStop callback calls sendStats once more, with beat -1 and event
 * "stop". Each send reads the timer and then resets it, so every sample covers only the time since
 * the previous sample or since the heartbeat started. onStarted starts the beats, and onReleased
 * ends both the heartbeat and the state subscription.
 */
package com.talnemex.player.analytics.v2

import android.content.Context
import com.google.gson.Gson
import com.talnemex.player.analytics.v2.data.PlayerAnalyticsDeviceType
import com.talnemex.player.analytics.v2.internal.MediaPlayerStateListener
import com.talnemex.player.analytics.v2.internal.PlayerStateTimer
import com.talnemex.player.analytics.v2.internal.RxHeartbeat
import com.talnemex.player.analytics.v2.internal.SessionIdProvider
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * Player analytics: while a stream plays it posts, every intervalSec, how long the player spent
 * initialising, playing, waiting and paused, with the user, device and resource ids, to url.
 */
class PlayerAnalyticsService(
    context: Context,
    private val url: String,
    private val applicationId: String?,
    intervalSec: Long,
    private val userType: String?,
    private val userId: String?,
    private val deviceType: PlayerAnalyticsDeviceType,
    private val watchSessionId: String?,
    private val resourceUid: String?,
    private val resourceType: String?,
    private val clientVersion: String?
) : MediaPlayerStateListener() {
    private val timer = PlayerStateTimer()
    private val gson = Gson()
    private val client = OkHttpClient()
    /**
     * The subscription is made at construction, so the timer follows state even before onStarted;
     * the heartbeat's onStart resets it, dropping that earlier time.
     */
    private val stateSubscription: Subscription = stateSubject.subscribe { timer.setState(it) }
    /**
     * Both intervals are intervalSec, so beats come at the same rate whether or not the player is
     * playing.
     */
    private val heartbeat = RxHeartbeat(
        playingInterval = intervalSec,
        notPlayingInterval = intervalSec,
        units = TimeUnit.SECONDS,
        onBeat = { sendStats(it, "heartbeat") },
        onStart = { timer.reset() },
        onStop = { sendStats(-1, "stop") }
    )

    override fun onStarted() {
        super.onStarted()
        heartbeat.start()
    }

    override fun onReleased() {
        super.onReleased()
        heartbeat.stop()
        stateSubscription.unsubscribe()
    }

    private fun sendStats(beatIndex: Int, event: String) {
        val stats = timer.buildStats()
        // Resetting right after reading means no span of time is counted in two samples.
        timer.reset()
        val body = mapOf(
            "event" to event,
            "beat" to beatIndex,
            "session_id" to SessionIdProvider.getSessionId(),
            "watch_session_id" to watchSessionId,
            "application_id" to applicationId,
            "user_type" to userType,
            "user_id" to userId,
            "device_type" to deviceType.value,
            "resource_type" to resourceType,
            "resource_uid" to resourceUid,
            "client_version" to clientVersion,
            "init_ms" to stats.initMs,
            "playing_ms" to stats.playingMs,
            "waiting_ms" to stats.waitingMs,
            "paused_ms" to stats.pausedMs
        )
        try {
            val request = Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(body)))
                .build()
            // execute is synchronous and runs on the thread that calls sendStats; close releases
            // the response, whose status is not checked.
            client.newCall(request).execute().close()
        } catch (ignored: Exception) {
            // A lost sample is not retried.
        }
    }
}
