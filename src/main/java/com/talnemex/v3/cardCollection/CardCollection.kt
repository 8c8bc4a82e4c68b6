package com.talnemex.v3.cardCollection

import app.android.keyed.Keyed
import com.talnemex.difflist.ItemKey
import java.io.Serializable

class CardCollection : ItemKey, Serializable {

    companion object {
        fun fromDto(dto: CardCollectionDto): CardCollection = throw NullPointerException()
    }

    val name: String? = null
    private val id: String? = null
    private val slug: String? = null
    private val layoutType: ItemLayoutType? = null
    private val description: String? = null
    private val updateIntervalSec: Int? = null

    /**
     * getId uses id while getRawKey uses slug, so the two keys can differ for one collection.
     */
    override fun getId() = id

    override fun getRawKey() = slug

    /**
     * Each layout type exposes its lowercase string through Keyed.getKey; for example, POSTER
     * gives "poster".
     */
    enum class ItemLayoutType(
        private val key: String
    ): Keyed {
        HORIZONTAL("horizontal"),
        POSTER("poster"),
        LOGO("logo"),
        COVER("cover"),
        PHOTO("photo")
        ;

        override fun getKey(): String = key
    }
}
