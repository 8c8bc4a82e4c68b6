/*
 * Maps a news record to a list item whose rawKey is the slug. The image is preview-type first,
 * then horizontal, and the publish date is parsed only when present.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.NewsDto
import java.util.Date

/**
 * A news article in a collection.
 */
data class NewsItem(
    override val id: String,
    val slug: String,
    val title: String,
    val image: Image?,
    val publishedAt: Date?
) : ItemKey {
    override val rawKey: String?
        get() = slug

    companion object {
        fun fromDto(dto: NewsDto) = NewsItem(
            id = dto.id,
            slug = dto.slug,
            title = dto.name,
            image = Image.preview(dto.images),
            publishedAt = dto.publishedAt?.let { DateUtils2.parseDateString(it) }
        )
    }
}
