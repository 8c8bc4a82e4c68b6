/*
 * Wraps the Firebase Messaging token lookup in an RxJava 1 Single. Each subscription to getToken
 * starts a new asynchronous request, and its completion listener ends the Single.
 */
package com.talnemex.push.fcm

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.norvolin.tv.push.v2.interfaces.TokenProvider
import rx.Single
import rx.SingleSubscriber

class FcmTokenProvider : TokenProvider {

    private fun requestToken(subscriber: SingleSubscriber<in String?>) {
        FirebaseMessaging.getInstance()
                .token
                .addOnCompleteListener { deliverTokenResult(subscriber, it) }
    }

    private fun deliverTokenResult(subscriber: SingleSubscriber<in String?>, instanceTask: Task<String>) {
        // A failed task passes its exception to onError. onSuccess is called only when the task
        // succeeded.
        if (instanceTask.isSuccessful) {
            subscriber.onSuccess(instanceTask.result)
        } else {
            subscriber.onError(instanceTask.exception)
        }
    }

    override fun getToken(): Single<String> =
            Single.create<String> { requestToken(it) }
}
