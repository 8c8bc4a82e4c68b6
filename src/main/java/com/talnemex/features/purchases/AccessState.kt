/*
 * Turns an extended access record into one of four access states, or null when it grants nothing
 * usable, and builds a lookup from resource id to state. The rent states carry the rent periods
 * and a parsed expiry date.
 */
package com.talnemex.features.purchases

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.ExtendedAccessDto
import com.talnemex.v3.items.PeriodItem
import java.util.Date

sealed class AccessState {

    object Active : AccessState()

    object Unavailable : AccessState()

    data class RentActivated(
        val availableForDuration: PeriodItem,
        val expiresAt: Date?
    ) : AccessState()

    data class Rented(
        val startWatchingInPeriod: PeriodItem,
        val availableForDuration: PeriodItem,
        val expiresAt: Date?
    ) : AccessState()

    companion object {
        /**
         * Cases are checked in order, so a record without permission or without a reason gives
         * null before any rent plan is read.
         */
        fun fromDto(it: ExtendedAccessDto) = when {
            !it.allowed || it.reason == null -> null
            it.reason.rentPlan == null -> if (it.reason.status == "active") Active else null
            else -> {
                val watchDuration = PeriodItem.fromDto(it.reason.rentPlan.startWatchingInPeriod)
                val availableDuration = PeriodItem.fromDto(it.reason.rentPlan.availableForDuration)
                when {
                    // Either period being unknown gives Unavailable before status is checked, so
                    // even a "purchased" rent with an unknown period ends up Unavailable.
                    watchDuration.isUnknown() || availableDuration.isUnknown() -> Unavailable
                    it.reason.status == "purchased" -> {
                        Rented(watchDuration, availableDuration, DateUtils2.parseDateString(it.expiresAt))
                    }
                    it.reason.status == "active" -> {
                        // An activated rent keeps only the available duration and drops the
                        // start-watching period.
                        RentActivated(availableDuration, DateUtils2.parseDateString(it.expiresAt))
                    }
                    else -> null
                }
            }
        }

        /**
         * Records that map to null are left out, and if two records share a resource id, toMap
         * keeps the later one.
         */
        fun mapByResourceId(dtos: List<ExtendedAccessDto>) = dtos
            .mapNotNull { dto -> fromDto(dto)?.let { dto.resource.id to it } }
            .toMap()
    }

}
