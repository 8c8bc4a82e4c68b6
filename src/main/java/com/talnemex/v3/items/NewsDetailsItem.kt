/*
 * Assembles a full news item from one DTO: the HTML body, the images, the info block built from
 * the same DTO and optional playable content.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.NewsDto

data class NewsDetailsItem(
    override val id: String,
    val bodyHtml: String,
    val header: Image?,
    val preview: Image?,
    val info: NewsDetailInfoItem,
    override val playableInfo: PlayableContentInfo?
) : Identifiable, HasContentIdentity, PlayableContentProvider {
    override val contentIdentity = ContentIdentity.news(id)

    companion object {
        fun fromDto(dto: NewsDto): NewsDetailsItem =
            NewsDetailsItem(
                id = dto.id,
                info = NewsDetailInfoItem.fromDto(dto),
                bodyHtml = dto.body,
                header = Image.header(dto.images),
                preview = Image.preview(dto.images)
                    ?: Image.header(dto.images),
                playableInfo = PlayableContentInfo.fromNews(dto),
            )
    }
}
