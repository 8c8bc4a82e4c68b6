/*
 * Runs a repeating timer that calls onBeat with an index counting up from 0, with onStart and
 * onStop hooks around it. start builds a new interval subscription only when none is active. stop
 * ends it and calls onStop, while cancel ends it without calling onStop.
 */
package com.talnemex.player.analytics.v2.internal

import com.talnemex.kotlin.extensions.rx.subscribeBy
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

class RxHeartbeat(
    private val initialDelay: Long = 0,
    playingInterval: Long,
    notPlayingInterval: Long,
    private val units: TimeUnit,
    private val onBeat: (beatIndex: Int) -> Any,
    private val onStart: () -> Any = {},
    private val onStop: () -> Any = {}
) {
    // Only the longer of the two intervals is used; for example, 10 and 30 give a beat every 30
    // units.
    private val invokeInterval = max(playingInterval, notPlayingInterval)

    private var currentSubscription: Subscription? = null
    private var beatCount: Int = 0

    fun start() {
        if (currentSubscription?.isUnsubscribed != false) {
            currentSubscription?.let {
                it.unsubscribe()
                onStop()
            }
            beatCount = 0
            currentSubscription = Observable.interval(initialDelay, invokeInterval, units)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .onBackpressureLatest()
                .subscribeBy(
                    { onStop() },
                    { onBeat(beatCount++) }
                )
            onStart()
        }
    }

    fun stop() {
        currentSubscription?.let {
            it.unsubscribe()
            onStop()
        }
    }

    fun cancel() {
        currentSubscription?.unsubscribe()
    }
}
