/*
 * Maps a trailer DTO to a list item keyed by its id, with a preview image and the DRM systems its
 * stream allows.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.TrailerDto
import java.io.Serializable

/**
 * A trailer of a movie or series.
 */
data class TrailerItem(
    override val id: String,
    val title: String,
    val preview: Image?,
    val allowedDrms: List<String>
) : ItemKey, Serializable {
    override val rawKey: String?
        get() = id

    companion object {
        /**
         * A missing name becomes an empty title, and missing stream info an empty DRM list.
         */
        fun fromDto(dto: TrailerDto) = TrailerItem(
            id = dto.id,
            title = dto.name.orEmpty(),
            preview = Image.preview(dto.images),
            allowedDrms = dto.streamInfo?.drms.orEmpty()
        )
    }
}
