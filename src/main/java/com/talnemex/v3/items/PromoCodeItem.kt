/*
 * Turns the server's answer to an entered promo code into an item, keeping the code as the user
 * typed it.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.PromoCodeData
import java.io.Serializable

/**
 * An accepted promo code: a discount in percent, or free access for a period.
 */
data class PromoCodeItem(
    val id: String,
    val code: String,
    val type: PromoItemType,
    val discount: Int?,
    val period: PeriodItem?
) : Serializable {

    enum class PromoItemType {
        DISCOUNT_PROMO,
        FREE_ACCESS_PROMO
    }

    companion object {
        /**
         * Only the type "free_access" gives FREE_ACCESS_PROMO; any other type, or a missing promo,
         * counts as a discount, and then discount and period may be null.
         */
        fun create(code: String, data: PromoCodeData): PromoCodeItem = PromoCodeItem(
            id = data.id,
            code = code,
            type = if (data.promo?.type == "free_access") PromoItemType.FREE_ACCESS_PROMO else PromoItemType.DISCOUNT_PROMO,
            discount = data.promo?.discount,
            period = data.promo?.period?.let { PeriodItem.fromDto(it) }
        )
    }
}
