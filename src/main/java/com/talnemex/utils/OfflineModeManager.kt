/*
 * Tracks whether the device is offline and tells listeners when that changes. Connection status
 * changes become an offline flag. That flag is combined with foreground changes, debounced for
 * three seconds and dropped while the app is in the background. The init subscription stores each
 * result in isOffline and pushes it to offlineStateSubject. Observers get the current value first
 * and then later changes, and waitForOnline suspends until a false value arrives.
 */
package com.talnemex.utils

import android.content.Intent
import android.os.AsyncTask
import com.talnemex.api.ApiClientFactory
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.connectivity.ForegroundState
import com.talnemex.kotlin.extensions.rx.subscribeWithErrorAndLifetime
import com.talnemex.kotlin.extensions.rx.toFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

object OfflineModeManager {
    /**
     * Seeded from the current status so that callers reading it before the first debounced
     * emission still get a value.
     */
    var isOffline: Boolean =
        ConnectionManager.status == ConnectionStatus.DISCONNECTED
        private set

    private val offlineStateSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    init {
        createOfflineObservable()
            .subscribeWithErrorAndLifetime {
                Log.d("MyConnOfflineModeManager", "setStatus $it")
                isOffline = it
                offlineStateSubject.onNext(it)
            }
    }

    private fun createOfflineObservable(): Observable<Boolean> {
        return Observable.combineLatest(
            ConnectionManager.observeConnection()
                .startWith(ConnectionManager.status)
                .distinctUntilChanged()
                .map {
                    // Only DISCONNECTED counts as offline; every other status maps to false.
                    it == ConnectionStatus.DISCONNECTED
                }
                .doOnNext { offline ->
                    Log.d("MyConnOfflineModeManager", "before debounce offline $offline")
                    if (!offline) {
                        // Runs before the debounce, so every switch to online evicts connections
                        // off the calling thread, even one that flips back within three seconds.
                        AsyncTask.execute { ApiClientFactory.evictConnections() }
                    }
                }
                .distinctUntilChanged(),
            ForegroundState.observeForeground()
        ) { offline, foreground ->
            offline
        }
            // let the connection settle and only report while the app is in foreground
            .debounce(3000L, TimeUnit.MILLISECONDS)
            .filter {
                // combineLatest re-emits the last offline value on each foreground change, so
                // returning to the foreground delivers the current state after the debounce.
                ForegroundState.isInForeground()
            }
    }

    fun observeOfflineState(): Observable<Boolean> {
        // PublishSubject does not replay, so startWith hands each new subscriber the stored value
        // first.
        return offlineStateSubject.startWith(isOffline)
    }

    /**
     * Returns at once when already online, because the first emitted value is the current state.
     */
    suspend fun waitForOnline() {
        observeOfflineState().toFlow()
            .buffer(1)
            .filter { !it }
            .take(1)
            .collect()
    }

    @JvmStatic
    fun onOfflineDetected() {
        // No broadcast is sent while isFtuNeeded is true.
        if (!FtuInteractor.isFtuNeeded) {
            Log.d("MyConnOfflineModeManager", "onOfflineDetected() called, connection lost")
            TvLocalBroadcastManager.get()
                .sendBroadcast(Intent("SERVICE_UNAVAILABLE_ACTION"))
        }
    }
}
