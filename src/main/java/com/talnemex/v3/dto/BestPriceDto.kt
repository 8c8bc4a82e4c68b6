package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The lowest price among count plans for the given resources. */
data class BestPriceDto(
    val count: Int = 0,
    @SerializedName("billing_price")
    val price: PriceDto? = null,
    val resources: List<ResourceDto> = emptyList()
) : Serializable {

    /** A price; money.value is in minor units, money.formatted is ready to show. */
    data class PriceDto(
        val money: MoneyDto = MoneyDto()
    ) : Serializable

    /** An amount of money. */
    data class MoneyDto(
        val value: Long = 0,
        val currency: String? = null,
        val formatted: String? = null
    ) : Serializable
}
