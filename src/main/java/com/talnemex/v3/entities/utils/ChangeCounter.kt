/*
 * Counts increments and replays the latest count, starting at 0, to each new subscriber.
 */
package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.BehaviorSubject

object ChangeCounter {

    private var counter = 0
    private val subject = BehaviorSubject.create<Int>(counter)

    fun observe(): Observable<Int> = subject

    fun increment() {
        counter++
        subject.onNext(counter)
    }
}
