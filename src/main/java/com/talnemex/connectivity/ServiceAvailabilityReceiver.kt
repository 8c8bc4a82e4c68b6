/*
 * Tracks whether the backend service is available, starting as true. A local
 * SERVICE_UNAVAILABLE_ACTION broadcast flips the value to false, and it returns to true once
 * ConnectionManager.waitUntilOnline completes. ConnectionManager in turn treats each false as a
 * network failure. The receiver registers itself on first use of the object.
 */
package com.talnemex.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.kotlin.extensions.rx.subscribeByCompletion
import com.talnemex.utils.TvLocalBroadcastManager
import rx.Observable
import rx.subjects.BehaviorSubject

object ServiceAvailabilityReceiver : BroadcastReceiver() {

    private val serviceAvailableSubject = BehaviorSubject.create<Boolean>(true)

    init {
        val filter = IntentFilter("SERVICE_UNAVAILABLE_ACTION")
        TvLocalBroadcastManager.get().registerReceiver(this, filter)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "SERVICE_UNAVAILABLE_ACTION") {
            // While the value is already false, further broadcasts are ignored, so only one wait
            // runs at a time.
            if (serviceAvailableSubject.value == true) {
                serviceAvailableSubject.onNext(false)
                ConnectionManager.waitUntilOnline().subscribeByCompletion { serviceAvailableSubject.onNext(true) }
            }
        }
    }

    fun observeServiceAvailable(): Observable<Boolean> {
        return serviceAvailableSubject.distinctUntilChanged()
    }
}
