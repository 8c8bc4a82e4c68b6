package com.talnemex.v3.cardCollection

import app.android.keyed.Keyed
import com.talnemex.difflist.ItemKey
import java.io.Serializable

class CardCollection : ItemKey, Serializable {

    companion object {
        fun fromDto(dto: CardCollectionDto): CardCollection = throw NullPointerException()
    }

    val name: String? = null
    override val id: String = ""
    private val slug: String? = null
    private val layoutType: ItemLayoutType? = null
    private val description: String? = null
    private val updateIntervalSec: Int? = null

    /**
     * id and rawKey (the slug) can differ for one collection.
     */
    override val rawKey: String? get() = slug

    /**
     * Each layout type exposes its lowercase string through Keyed.key; for example, POSTER
     * gives "poster".
     */
    enum class ItemLayoutType(
        override val key: String
    ): Keyed {
        HORIZONTAL("horizontal"),
        POSTER("poster"),
        LOGO("logo"),
        COVER("cover"),
        PHOTO("photo")
        ;
    }
}
