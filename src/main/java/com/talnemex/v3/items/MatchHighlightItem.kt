/*
 * Builds a highlight item from its record plus the parent match's name and start time, which the
 * caller passes in.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.MatchHighlightDto
import java.io.Serializable
import java.util.Date

/**
 * A highlight video of a match; description is the match's name and date its start.
 */
data class MatchHighlightItem(
    override val id: String,
    override val rawKey: String?,
    val title: String,
    val description: String,
    val date: Date?,
    val image: Image?,
    val allowedDrms: List<String>
) : ItemKey, Serializable {

    companion object {
        /**
         * The slug becomes rawKey. A missing name gives an empty title, and missing stream info or
         * a missing DRM list gives an empty allowedDrms.
         */
        fun fromDto(dto: MatchHighlightDto, matchName: String, matchStartAt: Date?) = MatchHighlightItem(
            id = dto.id,
            rawKey = dto.slug,
            title = dto.name.orEmpty(),
            description = matchName,
            date = matchStartAt,
            image = Image.preview(dto.images),
            allowedDrms = dto.streamInfo?.drms.orEmpty()
        )
    }
}
