/*
 * Builds a Completable that runs creator on each subscription and completes the subscriber only
 * after creator returns.
 */
package com.talnemex.kotlin.extensions.rx

import rx.Completable
import rx.CompletableSubscriber

object CompletableExtensions {

    fun fromAction(creator: () -> Unit): Completable {
        return Completable.create{ runAndComplete(creator, it)}
    }

    private fun runAndComplete(creator: () -> Unit, subscriber: CompletableSubscriber) {
        creator()
        subscriber.onCompleted()
    }
}
