package com.talnemex.data

/** Whether the service is available in the country the request comes from. */
data class CountryAvailability(
    val available: Boolean = true,
    val countryCode: String? = null
)
