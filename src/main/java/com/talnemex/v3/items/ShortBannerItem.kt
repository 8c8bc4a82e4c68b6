/*
 * Maps a banner DTO into an immutable list item that the diff list can match by id. The factory
 * reads the banner fields directly, takes the poster from the DTO's images, and splits the
 * textPosition string into a vertical and a horizontal gravity. The two nested enums turn raw
 * strings into gravity constants. equals, hashCode and toString are written out by hand and cover
 * all eight constructor properties.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.BannerDto

class ShortBannerItem(
    override val id: String,
    val pageId: String,
    val title: String?,
    val subtitle: String?,
    val poster: Image?,
    val deeplink: String?,
    val verticalGravity: VerticalBannerGravity?,
    val horizontalGravity: HorizontalBannerGravity?
) : Identifiable {

    enum class VerticalBannerGravity(val value: String) {
        TOP("top"),
        BOTTOM("bottom");

        companion object {
            /**
             * Matches against the exact lowercase value string, so null, unknown or differently
             * cased input returns null and does not throw.
             */
            fun fromValue(value: String?) = VerticalBannerGravity.values().firstOrNull {
                it.value == value
            }
        }
    }

    enum class HorizontalBannerGravity(val value: String) {
        LEFT("left"),
        RIGHT("right"),
        CENTER("center");

        companion object {
            /**
             * Like the vertical lookup, an unmatched or null string gives null, and the horizontal
             * gravity is then left unset.
             */
            fun fromValue(value: String?) = HorizontalBannerGravity.values().firstOrNull {
                it.value == value
            }
        }
    }

    companion object Factory {
        /**
         * textPosition is read as "vertical-horizontal": "bottom-center" gives BOTTOM and CENTER.
         * A single token such as "top" is both the first and last piece, so vertical becomes TOP
         * and horizontal null, since no horizontal value is "top". A null textPosition leaves both
         * gravities null.
         */
        fun create(pageId: String, banner: BannerDto) = with(banner) {
            ShortBannerItem(
                id = id,
                pageId = pageId,
                title = title,
                subtitle = subtitle,
                deeplink = deeplink,
                poster = Image.posterFromImages(banner.images),
                horizontalGravity = HorizontalBannerGravity.fromValue(banner.textPosition?.split("-")?.last()),
                verticalGravity = VerticalBannerGravity.fromValue(banner.textPosition?.split("-")?.first())
            )
        }
    }

    /**
     * Every property takes part, so the diff list treats a change to any field, including either
     * gravity, as changed content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortBannerItem) return false
        if (id != other.id) return false
        if (pageId != other.pageId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (poster != other.poster) return false
        if (deeplink != other.deeplink) return false
        if (verticalGravity != other.verticalGravity) return false
        if (horizontalGravity != other.horizontalGravity) return false
        return true
    }

    /**
     * Uses the same properties as equals, with 0 for each null, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + pageId.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (poster?.hashCode() ?: 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        result = 31 * result + (verticalGravity?.hashCode() ?: 0)
        result = 31 * result + (horizontalGravity?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShortBannerItem(id=$id, pageId=$pageId, title=$title, subtitle=$subtitle, poster=$poster, deeplink=$deeplink, verticalGravity=$verticalGravity, horizontalGravity=$horizontalGravity)"
    }
}
