/*
 * Turns each "on_user_changed_action" broadcast into a timestamp on a PublishSubject, with the
 * receiver registered once when the object is first used. Both flag streams start with an
 * immediate tick, re-read UserInfo on every tick and drop repeated values.
 */
package com.talnemex.v3.entities.utils

import com.talnemex.api.UserInfo
import com.talnemex.utils.IntentCallbackReceiver
import com.talnemex.utils.Log
import rx.Observable
import rx.subjects.PublishSubject

object AuthStatus {

    private val subject = PublishSubject.create<Long>()

    init {

        IntentCallbackReceiver {
            Log.debugFor(this, "on auth changed")
            subject.onNext(System.currentTimeMillis())
        }.register("on_user_changed_action")
    }

    /**
     * The timestamp is ignored and only triggers a fresh read of UserInfo.
     */
    private fun isAuthorized(timestamp: Long?) = UserInfo.isAuthorized

    private fun isNeedAuth(timestamp: Long?) = UserInfo.isNeedAuth

    fun observeAuthorized(): Observable<Boolean> =
        observeUserChanges()
            .startWith(System.currentTimeMillis())
            .map(::isAuthorized)
            .distinctUntilChanged()

    fun observeNeedAuth(): Observable<Boolean> =
        observeUserChanges()
            .startWith(System.currentTimeMillis())
            .map(::isNeedAuth)
            .distinctUntilChanged()

    /**
     * Observe user changes
     */
    fun observeUserChanges(): Observable<Long> = subject
}
