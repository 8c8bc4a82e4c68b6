/*
 * Converts a blackout DTO into a flat value, keeping start and end as epoch milliseconds and only
 * the channel's id.
 */
package com.talnemex.v3.items

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.ShortBlackoutDto

data class BlackoutItem(
        val startAt: Long,
        val endAt: Long,
        val catchupAvailable: Boolean,
        val message: String?,
        val liveAvailable: Boolean,
        val channelId: String

) {
    companion object {
        /**
         * Both dates go through DateUtils2.parseDate and are stored via Date.time, so later
         * comparisons are plain Long arithmetic.
         */
        fun fromDto(dto: ShortBlackoutDto): BlackoutItem {
            return BlackoutItem(
                    startAt = DateUtils2.parseDate(dto.startAt).time,
                    endAt = DateUtils2.parseDate(dto.endAt).time,
                    catchupAvailable = dto.catchupAvailable,
                    liveAvailable = dto.liveAvailable,
                    message = dto.message,
                    channelId = dto.channel.id
            )
        }
    }
}
