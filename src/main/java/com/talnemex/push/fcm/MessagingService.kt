/*
 * Handles Firebase Cloud Messaging callbacks. Each message's data map becomes a Bundle that is
 * passed to PushManager, and the notification part is only logged.
 */
package com.talnemex.push.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvolin.tv.push.v2.interfaces.PushManager
import com.norvolin.tv.push.v2.interfaces.PushTokenManager
import com.talnemex.utils.DebugLog

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        DebugLog.d(this, "PushManager onMessageReceived >>>")
        super.onMessageReceived(message)

        message.notification?.let {
            DebugLog.d(this, it.toString())
        }

        PushManager.handlePush(this, PushManager.mapToBundle(message.data))

        DebugLog.d(this, "PushManager onMessageReceived <<<")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The new token argument is not passed on. Instead, PushTokenManager is asked to run its
        // own token request.
        PushTokenManager.requestToken()
    }
}
