/*
 * Sends bare change signals, and PublishSubject keeps none, so subscribers see only later ones.
 */
package com.talnemex.v3.entities.utils

import rx.Observable
import rx.subjects.PublishSubject

object RefreshSignal {
    private val subject = PublishSubject.create<Any>()

    fun observe(): Observable<Any> = subject

    fun notifyChanged() {
        subject.onNext(Any())
    }
}
