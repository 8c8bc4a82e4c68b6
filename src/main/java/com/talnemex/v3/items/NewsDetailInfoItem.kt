/*
 * Builds the title, slug, publish date and share text of a news entry from its DTO, keyed by slug.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.libcommonutils.DateTimeHelper
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.utils.ContentSharingHelper
import java.util.Date

data class NewsDetailInfoItem(
    override val id: String,
    val slug: String,
    val title: String,
    val publishedAt: Date?,
    val share: String,
) : ItemKey, HasContentIdentity {
    /**
     * The diff key is the slug, not the id, so two items with the same slug count as the same
     * entry.
     */
    override val rawKey: String?
        get() = slug

    /**
     * Identity is derived from the id, so it can differ from rawKey.
     */
    override val contentIdentity = ContentIdentity.news(id)

    companion object {
        fun fromDto(dto: NewsDto) = NewsDetailInfoItem(
            id = dto.id,
            slug = dto.slug,
            title = dto.name,
            publishedAt = DateTimeHelper.parseDate(dto.publishedAt, null),
            share = ContentSharingHelper.shareTextForIdKind(dto.slug, dto.name)
        )
    }

}
