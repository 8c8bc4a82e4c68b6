/*
 * Builds a serializable channel entry from a channel DTO, keyed for the diff list by its slug. It
 * also exposes a content identity of type CHANNEL built from its id. Data-class equality covers
 * every constructor property.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.ShortChannelDto
import java.io.Serializable

data class ShortChannelItem(
    override val id: String,
    val slug: String,
    val name: String,
    val favorite: Boolean,
    val icon: Image?,
    val preview: Image?,
    val catchupPeriod: PeriodItem?,
    val marker: Marker?,
    val dvbPosition: Int?
) : ItemKey, HasContentIdentity, Serializable {

    /**
     * The key is the slug, not the id, so two channels with the same slug share a key.
     */
    override val rawKey: String
        get() = slug

    /**
     * Computed once at construction, from the id only.
     */
    override val contentIdentity = ContentIdentity(
        id = id,
        type = ContentIdentity.Type.CHANNEL
    )

    companion object Factory {
        // favorite always starts as false here, whatever the DTO holds.
        fun create(dto: ShortChannelDto) = with(dto) {
            ShortChannelItem(
                id = id,
                slug = slug,
                name = name,
                favorite = false,
                icon = Image.fromImages(images),
                preview = Image.fromImage(preview),
                dvbPosition = dvbPosition,
                catchupPeriod = catchupAvailability?.takeIf {
                    // The catch-up period is kept only when availability exists and is flagged
                    // available, and it is null otherwise.
                    it.available
                }?.period?.let {
                    PeriodItem.fromDto(it)
                },
                marker = Marker.values().firstOrNull {
                    // Only the first marker string is checked. When no Marker key equals it, the
                    // marker is null.
                    it.key == markers?.firstOrNull()
                }
            )
        }
    }
}
