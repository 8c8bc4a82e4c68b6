/*
 * Models each kind of purchasable content as a sealed set of data classes that share a title, an
 * optional preview image, an API type string and a slug. The slug doubles as the rawKey that
 * ItemKey requires, and each subtype builds its ContentIdentity from an id. A Season takes its
 * identity and title from its parent series rather than from its own fields.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import java.io.Serializable

sealed class ContentToPurchase : ItemKey, HasContentIdentity, Serializable {
    abstract val title: String
    abstract val preview: Image?

    abstract val apiType: String
    abstract val slug: String

    /**
     * The key is the slug alone, so items of different subtypes that share a slug produce equal
     * keys.
     */
    override val rawKey: String?
        get() = slug

    data class Movie(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val poster: Image?
    ) : ContentToPurchase() {
        override val contentIdentity = ContentIdentity.movie(id)
        override val apiType: String = "movies"
    }

    data class Series(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val poster: Image?
    ) :
        ContentToPurchase() {
        override val contentIdentity = ContentIdentity.series(id)

        override val apiType: String = "series"
    }

    data class Channel(
        override val id: String,
        override val slug: String,
        override val title: String,
        override val preview: Image?,
        val logo: Image?
    ) : ContentToPurchase() {
        override val contentIdentity = ContentIdentity.channel(id)

        override val apiType: String = "channels"
    }

    data class Season(
        override val id: String,
        override val slug: String,
        val seriesTitle: String,
        val number: Int,
        override val preview: Image?,
        val poster: Image?,
        val seriesId: String
    ) : ContentToPurchase() {
        /**
         * The identity is built from seriesId, not the season's own id, so a season resolves to
         * the same ContentIdentity as its series.
         */
        override val contentIdentity = ContentIdentity.series(seriesId)

        override val apiType: String = "season"
        /**
         * The title is the series title alone; the season number is not folded into it.
         */
        override val title: String = seriesTitle
    }

    data class Audioshow(
        override val id: String,
        override val slug: String,
        override val title: String,
        val logo: Image?
    ) : ContentToPurchase() {
        override val contentIdentity = ContentIdentity.audioshow(id)

        override val apiType: String = "audioshow"
        /**
         * An Audioshow never has a preview, so its logo is its only image.
         */
        override val preview: Image? = null
    }
}
