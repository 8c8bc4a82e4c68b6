/*
 * Replays the initial count 0 to each subscriber, and no method here emits another value.
 */
package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.BehaviorSubject

object CounterSource {

    private var counter = 0
    private val subject = BehaviorSubject.create<Int>(counter)

    fun observe(): Observable<Int> = subject
}
