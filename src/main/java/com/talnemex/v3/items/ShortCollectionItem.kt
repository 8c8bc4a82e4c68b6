/*
 * Turns a collection DTO into a serializable, slug-keyed item that carries the parameters for
 * loading the collection's contents. create maps the DTO's type string onto a CollectionType and
 * returns null for types it does not know, so callers must drop those entries. The loading
 * parameters pair the collection id and type with a page limit read once from the app config.
 * equals, hashCode and toString are hand-written over all seven properties.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import com.talnemex.features.filters.dto.CollectionFiltersGroupDto
import com.talnemex.utils.AndroidConfigManager
import com.talnemex.v3.dto.CollectionDto
import com.talnemex.v3.items.params.CollectionItemsParams
import com.talnemex.v3.items.params.CollectionType
import java.io.Serializable

class ShortCollectionItem(
    override val id: String,
    val slug: String,
    val name: String,
    val itemsLoadingParams: CollectionItemsParams,
    val type: CollectionType,
    val updateIntervalSec: Int?,
    val collectionFiltersGroup: CollectionFiltersGroupDto?
) : ItemKey, Serializable {

    override val rawKey: String
        get() = slug

    companion object Factory {
        /**
         * Lazy, so the config is read on the first create call and then reused; later config
         * changes do not reach it.
         */
        private val itemsLoadingLimit by lazy { AndroidConfigManager.androidConfig.itemsLoadingLimit }
        fun create(dto: CollectionDto): ShortCollectionItem? {
            // Each supported DTO type string maps to exactly one CollectionType. For example,
            // "movies_poster_collection" becomes MOVIE_POSTER, while any other string, including a
            // typo, yields null.
            val type = when (dto.type) {
                "channels_collection" -> CollectionType.CHANNEL_PREVIEW
                "channels_logo_collection" -> CollectionType.CHANNEL_LOGO
                "movies_collection" -> CollectionType.MOVIE_PREVIEW
                "movies_poster_collection" -> CollectionType.MOVIE_POSTER
                "series_collection" -> CollectionType.SERIES_POSTER
                "audio_shows_collection" -> CollectionType.AUDIO_SHOWS
                "radio_stations_collection" -> CollectionType.RADIO_STATIONS
                "news_collection" -> CollectionType.NEWS
                "program_events_collection" -> CollectionType.EVENTS
                "matches_and_highlights_collection" -> CollectionType.MATCHES_AND_HIGHLIGHTS
                else -> null
            }
            // A null type skips construction, so the whole item is null.
            return type?.let {
                ShortCollectionItem(
                    id = dto.id,
                    slug = dto.slug,
                    name = dto.name,
                    itemsLoadingParams = CollectionItemsParams(dto.id, emptyMap(), it, limit = itemsLoadingLimit),
                    type = it,
                    updateIntervalSec = dto.updateIntervalSec,
                    collectionFiltersGroup = dto.searchFilters
                )
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortCollectionItem) return false
        if (id != other.id) return false
        // rawKey returns slug, so this compares the slugs of both items.
        if (slug != other.rawKey) return false
        if (name != other.name) return false
        if (itemsLoadingParams != other.itemsLoadingParams) return false
        if (type != other.type) return false
        if (updateIntervalSec != other.updateIntervalSec) return false
        if (collectionFiltersGroup != other.collectionFiltersGroup) return false
        return true
    }

    /**
     * Hashes the same seven fields equals compares, with 0 for each null, so equal items hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + itemsLoadingParams.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (updateIntervalSec?.hashCode() ?: 0)
        result = 31 * result + (collectionFiltersGroup?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ShortCollectionItem(id=$id, slug=$slug, name=$name, itemsLoadingParams=$itemsLoadingParams, type=$type, updateIntervalSec=$updateIntervalSec, collectionFiltersGroup=$collectionFiltersGroup)"
    }
}
