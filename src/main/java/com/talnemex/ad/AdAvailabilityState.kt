package com.talnemex.ad

/**
 * Whether ads are shown to the user and whether the "disable ads" button is offered.
 */
data class AdAvailabilityState(
    val adsEnabled: Boolean,
    val disableAdsButtonEnabled: Boolean
) {
    val isAvailable: Boolean get() = adsEnabled
}
