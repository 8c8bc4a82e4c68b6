/*
 * Models an optional purchase message: Absent carries nothing, while Present turns the content
 * kind and its access state into a sentence. Present extracts an expiry date and a rental duration
 * from Rented and RentActivated states when constructed, and describe builds the text from them
 * using the time reported by Ntp. Any other state, or a missing or unlimited duration, yields the
 * unlimited-rent message.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.api.Ntp
import com.talnemex.app.R
import com.talnemex.app.TvApplication
import com.talnemex.features.purchases.AccessState
import com.talnemex.utils.TimeLeftFormatter
import java.util.concurrent.TimeUnit

sealed class PurchaseMessage {
    object Absent: PurchaseMessage()

    data class Present(
        private val content: ContentToPurchase?,
        private val status: AccessState,
    ) : PurchaseMessage() {

        /**
         * Expiry date, set only for Rented and RentActivated states and null for all others.
         */
        private val date = when (status) {
            is AccessState.Rented -> status.expiresAt
            is AccessState.RentActivated -> status.expiresAt
            else -> null
        }

        private val period = when (status) {
            is AccessState.Rented -> status.availableForDuration
            is AccessState.RentActivated -> status.availableForDuration
            else -> null
        }

        fun describe(resources: Resources): String {
            val contentType = when (content) {
                is ContentToPurchase.Movie -> resources.getString(R.string.movie)
                is ContentToPurchase.Series -> resources.getString(R.string.series)
                is ContentToPurchase.Channel -> resources.getString(R.string.channel)
                is ContentToPurchase.Season -> resources.getString(R.string.seasons_one)
                is ContentToPurchase.Audioshow -> {
                    resources.getString(R.string.audioshow).lowercase()
                }
                null -> resources.getString(R.string.mediafile)
            }

            // An Unavailable status, no rental duration, or an unlimited one all take the
            // unlimited template, so every later branch can rely on period being non-null.
            return if (status is AccessState.Unavailable || period == null || period.isUnlimited) {
                resources.getString(R.string.content_unlimited_rent_message_template, contentType)
            } else {
                val rented = resources.getString(R.string.content_rented, contentType)

                // Current time comes from the Ntp instance rather than the device clock, and the
                // expiry minus this value gives the remaining time.
                val now = Ntp.getInstance(TvApplication.instance).currentTime

                // For Rented with an expiry, the pair is a comma plus the time-left phrase;
                // otherwise it is a space with the all-moment string and an empty second part.
                val availabilityInformation = if (status is AccessState.Rented && date != null) {
                    val (timeLeft, timeUnit) = TimeLeftFormatter.formatTimeLeft(
                        resources,
                        date.time - now
                    )

                    ", " to resources.getString(
                        R.string.purchase_description_availability_to_date,
                        timeLeft,
                        timeUnit
                    )
                } else {
                    " ${resources.getString(R.string.all_moment)}" to ""
                }

                val (availabilityFirstPart, availabilitySecondPart) = availabilityInformation

                val details = when (status) {
                    is AccessState.Rented -> {
                        // Rented formats the full rental duration with the extra true flag.
                        // RentActivated counts down from now to the expiry and gives empty text
                        // when no date exists.
                        val duration =
                            period.toTimeInterval(TimeUnit.MILLISECONDS)

                        val (timeToWatch, timeUnit) = TimeLeftFormatter.formatTimeLeft(
                            resources,
                            duration,
                            true
                        )

                        resources.getString(
                            R.string.content_must_be_watched_within,
                            contentType,
                            timeToWatch,
                            timeUnit
                        ).capitalize()
                    }
                    is AccessState.RentActivated -> date?.let { date ->
                        val (timeLeft, timeUnit) = TimeLeftFormatter.formatTimeLeft(
                            resources,
                            date.time - now
                        )

                        resources.getString(
                            R.string.purchase_description_availability_for_duration_preset,
                            timeLeft,
                            timeUnit,
                            contentType
                        )
                    } ?: ""
                    else -> ""
                }

                "$rented$availabilityFirstPart$availabilitySecondPart. $details."
            }
        }
    }
}
