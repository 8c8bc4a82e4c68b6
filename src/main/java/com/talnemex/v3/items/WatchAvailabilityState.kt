package com.talnemex.v3.items

/**
 * Whether the user may watch a piece of content now, and if not, what stands in the way.
 */
sealed class WatchAvailabilityState {

    object Loading : WatchAvailabilityState()

    /** Not available, e.g. during a blackout; message is the server's text when there is one. */
    data class Unavailable(val message: String? = null) : WatchAvailabilityState()

    /** Not offered on this platform; platforms lists the ones it is offered on. */
    data class RestrictedForPlatform(val platforms: List<String>) : WatchAvailabilityState()

    /** The user has a subscription that grants this content but is not paid. */
    data class UnpaidSubscription(val subscription: SubscriptionItem) : WatchAvailabilityState()

    /** Must be bought, rented or subscribed to; options lists the ways. */
    sealed class WithPurchases(val options: PurchaseOptions) : WatchAvailabilityState() {
        /** The user must sign in before buying. */
        class AuthRequired(options: PurchaseOptions) : WithPurchases(options)

        class PurchaseRequired(options: PurchaseOptions) : WithPurchases(options)
    }

    /** Adult content: the user must confirm being at least minAge years old. */
    data class AdultCheckRequired(val minAge: Int) : WatchAvailabilityState()

    /** The profile's age restriction forbids content for minAge and older. */
    data class BlockedByAgeRestriction(val minAge: Int) : WatchAvailabilityState()

    /** The user must accept the terms of use first; message links to them. */
    data class EulaAcceptanceRequired(val message: CharSequence) : WatchAvailabilityState()

    /** May be watched; the PIN is asked first when isPinRequired. */
    data class ActivePlaybackState(
        val isPinRequired: Boolean,
        val progress: Int?,
        val purchaseMessage: PurchaseMessage
    ) : WatchAvailabilityState()
}
