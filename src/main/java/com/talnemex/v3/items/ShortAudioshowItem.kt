/*
 * Builds a short audioshow entry from its DTO, with images, a description and an optional marker.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.dto.ShortAudioshowDto

data class ShortAudioshowItem(
    override val id: String,
    private val slug: String,
    val name: String,
    val cover: Image?,
    val catalogLogo: Image?,
    val description: String,
    val marker: Marker?
) : ItemKey, HasContentIdentity {
    /**
     * Derived once from the id when the item is created.
     */
    override val contentIdentity: ContentIdentity = ContentIdentity.audioshow(id)

    /**
     * The key is the slug, not the id.
     */
    override val rawKey: String get() = slug


    companion object {
        /**
         * A null description becomes empty. The marker is set only when the first DTO marker
         * equals some Marker key, so no markers or an unknown key gives null. The cover comes from
         * the DTO's images and the logo from its catalog's images.
         */
        fun createFromDto(dto: ShortAudioshowDto) = ShortAudioshowItem(
            id = dto.id, slug = dto.slug,
            name = dto.name, description = dto.description.orEmpty(),
            // Only the first marker of the dto is taken into account
            marker = Marker.values().firstOrNull { it.key == dto.markers?.firstOrNull() },
            cover = Image.cover(dto.images),
            catalogLogo = Image.catalogLogo(dto.catalog?.images)
        )
    }
}
