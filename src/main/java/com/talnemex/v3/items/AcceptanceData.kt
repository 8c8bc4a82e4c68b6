package com.talnemex.v3.items

import java.io.Serializable

/**
 * What the user must accept before paying: the product and the price charged now, or the
 * products the new subscription replaces.
 */
data class AcceptanceData(
    val name: String?,
    val immediatePaymentPrice: String?,
    val conflicts: List<String>?
) : Serializable
