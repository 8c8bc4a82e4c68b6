/*
 * Builds a purchased-content entry from a purchase record and formats how long it stays available.
 * fromDto picks the content kind from the resource type and the period unit from the purchase
 * status. formatExpiry then uses that unit and the parsed expiry to choose between a time-left
 * text and a "forever" label.
 */
package com.talnemex.features.purchases

import android.content.res.Resources
import app.core.res.R
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.utils.TimeLeftFormatter
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PeriodUnit
import java.util.Date

data class Purchase(
    val expiresAt: Date?,
    val periodUnit: PeriodUnit,
    val content: ContentToPurchase,
    val genre: String?
) {
    /**
     * Shows the forever text when there is no expiry or the unit is unlimited or unknown, so a
     * dated expiry with an UNLIMITED unit still reads as forever.
     */
    fun formatExpiry(resources: Resources): String = expiresAt
        ?.takeIf { periodUnit != PeriodUnit.UNLIMITED && periodUnit != PeriodUnit.UNKNOWN }
        ?.let { TimeLeftFormatter.formatTimeLeftUntil(resources, it.time, false) }
        ?: resources.getString(R.string.forever)

    companion object {
        // Returns null when the resource or rent plan is missing, when the type is none of movie,
        // series or season, or when a season has no parent series. A season takes its title and
        // images from its series and defaults to number 1. Previews fall back to the vertical
        // image when no horizontal one exists.
        fun fromDto(dto: PurchaseDto): Purchase? {
            val res = dto.resource ?: return null
            val rentPlan = dto.rentPlan ?: return null
            return when (res.type) {
                "movie" -> ContentToPurchase.Movie(
                    id = res.id,
                    slug = res.slug,
                    title = res.name ?: "",
                    preview = Image.horizontal(res.images) ?: Image.vertical(res.images),
                    poster = Image.vertical(res.images)
                )
                "series" -> ContentToPurchase.Series(
                    id = res.id,
                    slug = res.slug,
                    title = res.name ?: "",
                    preview = Image.horizontal(res.images) ?: Image.vertical(res.images),
                    poster = Image.vertical(res.images)
                )
                "season" -> res.series?.let { series ->
                    ContentToPurchase.Season(
                        id = res.id,
                        slug = res.slug,
                        number = res.number ?: 1,
                        seriesId = series.id,
                        seriesTitle = series.name ?: "",
                        preview = Image.horizontal(series.images) ?: Image.vertical(series.images),
                        poster = Image.vertical(series.images)
                    )
                }
                else -> null
            }?.let {
                // Genre is the first genre's name, or null when the genre list is missing or
                // empty.
                Purchase(
                    expiresAt = dto.expiresAt?.let { expiresAt -> DateUtils2.parseDateString(expiresAt) },
                    periodUnit = if (dto.status == "purchased") {
                        PeriodUnit.fromString(rentPlan.startWatchingInPeriod.unit)
                    } else {
                        // Any status other than "purchased", including "active" or unknown values,
                        // takes its unit from the available duration.
                        PeriodUnit.fromString(rentPlan.availableForDuration.unit)
                    },
                    content = it,
                    genre = res.genres?.firstOrNull()?.name
                )
            }
        }
    }
}
