/*
 * Compact price holder that keeps the amount, a formatted string and a more-prices flag, then
 * renders one display string from Android string resources.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import app.common.resources.R
import com.talnemex.v3.dto.BestPriceDto
import java.io.Serializable

data class SimplePrice(
    private val value: Long,
    private val formattedOrNullIfFree: String?,
    private val hasMorePrices: Boolean
) : Serializable {

    fun getDisplayPrice(resources: Resources): String {
        // A null formatted string means free, because fromBestPrice drops it when the amount is 0
        // or less. With value 100 and count 3, the result is the from_price text wrapping the
        // formatted amount.
        return formattedOrNullIfFree?.let {
            if (hasMorePrices) {
                resources.getString(R.string.from_price, it)
            } else {
                it
            }
        } ?: resources.getString(R.string.free)
    }

    companion object {
        fun fromBestPrice(dto: BestPriceDto): SimplePrice? = dto.price?.let { price ->
            SimplePrice(
                price.money.value,
                price.money.takeIf { it.value > 0 }?.formatted,
                dto.count > 1
            )
        }

        // Lowest price of the list, marked as having more prices when the list holds several
        fun cheapest(prices: List<SimplePrice>): SimplePrice? =
            prices.minByOrNull { it.value }?.let {
                it.copy(hasMorePrices = it.hasMorePrices || prices.size > 1)
            }
    }
}
