/*
 * Represents one API image as an ImageSource that can be asked for a URL at a given size. The
 * factory turns image records into Image values and drops those with neither a URL template nor an
 * original URL. It picks among a list by image type, with an ordered fallback. Sizing works by
 * putting values into the {width}, {height} and {crop} placeholders of the template.
 */
package com.talnemex.v3.items

import android.widget.ImageView
import com.talnemex.v3.dto.ImageDto
import com.talnemex.widgets.ImageSource
import java.io.Serializable

/**
 * One image of a resource; the URL template is expanded to the size the view asks for.
 */
data class Image(
    val type: String?,
    private val urlTemplate: String?,
    private val originalUrl: String?,
    val width: Int,
    val height: Int
) : ImageSource, Serializable {

    override fun getRefreshRate(): Int = 0

    /**
     * Returns null without a template or with a size that is zero or negative. crop is true only
     * for CENTER_CROP: for 320x180 with CENTER_CROP, each {width} becomes 320, {height} becomes
     * 180 and {crop} becomes true. A template without these placeholders comes back unchanged.
     */
    override fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType?): String? {
        if (urlTemplate == null || width <= 0 || height <= 0) return null
        val crop = scaleType == ImageView.ScaleType.CENTER_CROP
        return urlTemplate
            .replace("{width}", width.toString())
            .replace("{height}", height.toString())
            .replace("{crop}", crop.toString())
    }

    fun getImageUrl(width: Int, height: Int): String? = getImageUrl(width, height, null)

    /**
     * Prefers the original URL. Without one, it expands the template at the image's own size,
     * which gives null when those sizes are zero or negative.
     */
    override fun getImageUrl(): String? = originalUrl ?: getImageUrl(this.width, this.height, null)

    companion object Factory {
        fun fromDto(dto: ImageDto?): Image? = dto
            ?.takeIf { it.urlTemplate != null || it.originalUrl != null }
            ?.let { Image(it.type, it.urlTemplate, it.originalUrl, it.originalWidth, it.originalHeight) }

        fun fromImage(dto: ImageDto?): Image? = fromDto(dto)

        // The first image of the list that can be shown, whatever its type.
        fun fromImages(images: List<ImageDto>?): Image? = images?.firstNotNullOfOrNull { fromDto(it) }

        fun fromDtos(images: List<ImageDto>?): Image? = fromImages(images)

        fun fromDtoList(images: List<ImageDto>?): Image? = fromImages(images)

        fun all(images: List<ImageDto>?): Image? = fromImages(images)

        // Prefers a logo-type image and falls back to the first showable image of any type.
        fun fromChannelImages(images: List<ImageDto>?): Image? = logo(images) ?: fromImages(images)

        // The first image of the first type found, in the order given.
        private fun ofType(images: List<ImageDto>?, vararg types: String): Image? =
            types.firstNotNullOfOrNull { type -> images?.filter { it.type == type }?.firstNotNullOfOrNull { fromDto(it) } }

        fun vertical(images: List<ImageDto>?): Image? = ofType(images, "vertical", "poster")

        fun horizontal(images: List<ImageDto>?): Image? = ofType(images, "horizontal", "preview")

        fun preview(images: List<ImageDto>?): Image? = ofType(images, "preview", "horizontal")

        fun preview(image: ImageDto?): Image? = fromDto(image)

        fun findPreview(images: List<ImageDto>?): Image? = ofType(images, "preview")

        // Tries horizontal, then banner, then cover. Within a type, records that fromDto rejects
        // are skipped, so an unusable horizontal image does not block a banner.
        fun findFallbackPreview(images: List<ImageDto>?): Image? = ofType(images, "horizontal", "banner", "cover")

        fun banner(images: List<ImageDto>?): Image? = ofType(images, "banner")

        fun bannerFrom(images: List<ImageDto>?): Image? = banner(images)

        fun header(images: List<ImageDto>?): Image? = ofType(images, "header", "banner")

        fun logo(images: List<ImageDto>?): Image? = ofType(images, "logo")

        fun logoFrom(images: List<ImageDto>?): Image? = logo(images)

        fun catalogLogo(images: List<ImageDto>?): Image? = logo(images)

        fun cover(images: List<ImageDto>?): Image? = ofType(images, "cover", "vertical", "poster")

        fun posterFrom(images: List<ImageDto>?): Image? = ofType(images, "poster", "vertical")

        fun posterFromImages(images: List<ImageDto>?): Image? = posterFrom(images)
    }
}
