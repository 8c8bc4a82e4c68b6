/*
 * confirmSubscription forwards both ids to SubscriptionsManager.unsubscribe and returns its
 * Completable; confirmationId has a default when omitted.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.v3.entities.payments.SubscriptionsManager
import rx.Completable

object SubscriptionConfirmationInteractor {

    fun confirmSubscription(subscriptionId: String, confirmationId: String = ""): Completable =
            SubscriptionsManager.unsubscribe(subscriptionId, confirmationId)
}
