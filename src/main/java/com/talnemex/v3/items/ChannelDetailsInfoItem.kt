/*
 * Maps a ChannelDetailsDto into the display item through fromDto, which fills defaults for missing
 * fields and derives the share text from slug and name.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.utils.ContentSharingHelper

data class ChannelDetailsInfoItem internal constructor(
    override val id: String,
    val slug: String,
    val name: String,
    val descriptionHtml: String,
    val logo: Image?,
    val preview: Image?,
    val catchupPeriod: PeriodItem?,
    val share: String,
    val dvbPosition: Int?
) : ItemKey {
    /**
     * The diff key is the slug, not the id.
     */
    override val rawKey: String?
        get() = slug


    companion object {
        /**
         * A null description becomes an empty string. catchupPeriod is set only when
         * catchupAvailability exists, is marked available and has a period; otherwise it stays
         * null.
         */
        fun fromDto(dto: ChannelDetailsDto): ChannelDetailsInfoItem {
            return ChannelDetailsInfoItem(
                id = dto.id,
                slug = dto.slug,
                name = dto.name,
                descriptionHtml = dto.descriptionHtml.orEmpty(),
                logo = Image.logo(dto.images),
                preview = Image.preview(dto.preview),
                catchupPeriod = dto.catchupAvailability
                    ?.takeIf { it.available }
                    ?.period
                    ?.let { PeriodItem.fromDto(it) },
                share = ContentSharingHelper.shareTextForSlugVariant(dto.slug, dto.name),
                dvbPosition = dto.dvbPosition
            )
        }
    }
}
