/*
 * Tracks whether the app is in the foreground. A BehaviorSubject is seeded from ActivityTracker on
 * first use and kept current by a listener registered in init, so observers get the latest value
 * immediately.
 */
package com.talnemex.connectivity

import android.app.Activity
import com.talnemex.utils.lifecycle.ActivityTracker
import rx.Observable
import rx.subjects.BehaviorSubject

object ForegroundState {
    private val foregroundSubject = BehaviorSubject.create<Boolean>(!ActivityTracker.getInstance().isInBackground)

    init {
        ActivityTracker.getInstance().addListener(ForegroundListener())
    }

    /**
     * Reads ActivityTracker directly, not the subject.
     */
    fun isInForeground(): Boolean {
        return !ActivityTracker.getInstance().isInBackground
    }

    fun observeForeground(): Observable<Boolean> {
        return foregroundSubject
    }

    class ForegroundListener : ActivityTracker.LifecycleListener() {

        override fun onForeground(activity: Activity) {
            foregroundSubject.onNext(true)
        }

        override fun onBackground() {
            foregroundSubject.onNext(false)
        }
    }
}
