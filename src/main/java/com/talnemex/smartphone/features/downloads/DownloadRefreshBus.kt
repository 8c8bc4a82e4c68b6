/*
 * Process-wide signal: each `postRefresh` call emits one Unit to current `getRefreshes`
 * subscribers, and nothing is kept for late subscribers.
 */
package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

object DownloadRefreshBus {
    private val subject = PublishSubject.create<Unit>()

    fun getRefreshes(): Observable<Unit> = subject

    fun postRefresh() {
        subject.onNext(Unit)
    }
}
