package com.talnemex.v3.dto

import java.io.Serializable

/** A promo code and whether it can still be used. */
data class PromoCodeData(
    val id: String = "",
    val available: Boolean = false,
    val promo: PromoDto? = null
) : Serializable {

    /** The promotion a code belongs to. */
    data class PromoDto(
        val id: String = "",
        val name: String? = null,
        val description: String? = null,
        val type: String? = null,
        val discount: Int? = null,
        val period: PeriodDto? = null
    ) : Serializable
}
