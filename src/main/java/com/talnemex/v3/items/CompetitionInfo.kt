/*
 * Maps a competition record to a serializable item and fills the gaps: a missing title becomes
 * empty, missing channel ids become an empty list, and an absent date stays null.
 */
package com.talnemex.v3.items

import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.CompetitionDto
import java.io.Serializable
import java.util.Date

/**
 * A competition: its name, logo, dates, and the channels that show its matches.
 */
data class CompetitionInfo(
    val id: String,
    val title: String,
    val logo: Image?,
    val channelsIds: List<String>,
    val startAt: Date?,
    val endAt: Date?,
    val market: String?
) : Serializable {
    companion object {
        /**
         * The logo prefers a logo-type image and otherwise takes the first showable image of any
         * type. Each date is parsed only when present.
         */
        fun fromDto(dto: CompetitionDto) = CompetitionInfo(
            id = dto.id,
            title = dto.title.orEmpty(),
            logo = Image.logo(dto.images) ?: Image.fromImages(dto.images),
            channelsIds = dto.channelIds.orEmpty(),
            startAt = dto.startAt?.let { DateUtils2.parseDateString(it) },
            endAt = dto.endAt?.let { DateUtils2.parseDateString(it) },
            market = dto.market
        )
    }
}
