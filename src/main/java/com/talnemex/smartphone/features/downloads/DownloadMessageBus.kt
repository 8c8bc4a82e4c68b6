/*
 * Process-wide bus relaying each posted string to current `messages` subscribers; a PublishSubject
 * replays nothing to later ones.
 */
package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

object DownloadMessageBus {
    private val subject = PublishSubject.create<String>()

    val messages: Observable<String>
        get() = subject

    fun postMessage(message: String) {
        subject.onNext(message)
    }
}
