/*
 * Same series card shape as the poster item, but with no explicit constructor and no factory.
 * Every property has a private setter, so only code inside this class body, including its empty
 * companion, can fill it. The four lateinit properties must be assigned before equals, hashCode or
 * toString run, because reading an unassigned lateinit throws
 * UninitializedPropertyAccessException. Unlike the poster item, identity is not derived from id
 * here and is set on its own.
 */
package com.talnemex.v3.items

import java.util.Date

class ShortSeriesPreviewItem : ShortSeriesItem {
    /**
     * lateinit with a private setter means the property has no value until it is assigned, while
     * the nullable fields below start as null instead.
     */
    override lateinit var identity: ContentIdentity
        private set
    override lateinit var id: String
        private set
    override lateinit var slug: String
        private set
    override lateinit var name: String
        private set
    override var firstGenre: String? = null
        private set
    override var marker: Marker? = null
        private set
    override var deeplink: String? = null
        private set
    override var releaseDate: Date? = null
        private set
    override var packageId: String? = null
        private set

    var banner: Image? = null
        private set

    override var poster: Image? = null
        private set
    override var catalogLogo: Image? = null
        private set
    override var studioLogo: Image? = null
        private set

    /**
     * The empty companion gives companion extension functions a place to attach, but such
     * extensions still cannot reach the private setters.
     */
    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortSeriesPreviewItem) return false

        // Compares the same twelve fields that hashCode folds, leaving identity out.
        if (id != other.id) return false
        if (slug != other.slug) return false
        if (name != other.name) return false
        if (firstGenre != other.firstGenre) return false
        if (releaseDate != other.releaseDate) return false
        if (poster != other.poster) return false
        if (banner != other.banner) return false
        if (catalogLogo != other.catalogLogo) return false
        if (studioLogo != other.studioLogo) return false
        if (marker != other.marker) return false
        if (deeplink != other.deeplink) return false
        if (packageId != other.packageId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (firstGenre?.hashCode() ?: 0)
        result = 31 * result + (releaseDate?.hashCode() ?: 0)
        result = 31 * result + (poster?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        result = 31 * result + (catalogLogo?.hashCode() ?: 0)
        result = 31 * result + (studioLogo?.hashCode() ?: 0)
        result = 31 * result + (marker?.hashCode() ?: 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        result = 31 * result + (packageId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShortSeriesPreviewItem(id=$id, slug=$slug, name=$name, firstGenre=$firstGenre, releaseDate=$releaseDate, poster=$poster, banner=$banner, catalogLogo=$catalogLogo, studioLogo=$studioLogo, marker=$marker, deeplink=$deeplink, packageId=$packageId)"
    }
}
