package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

/**
 * Late subscribers miss earlier refreshes, because a PublishSubject keeps no history.
 */
object DownloadRefreshBus {
    private val subject = PublishSubject.create<Unit>()

    val refreshes: Observable<Unit>
        get() = subject

    fun postRefresh() {
        subject.onNext(Unit)
    }
}
