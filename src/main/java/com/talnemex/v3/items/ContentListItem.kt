/*
 * Defines the list entries built from watch-history records, a movie or an episode, each carrying
 * its preview item and watched progress. The companion's factory maps each history record to the
 * matching subclass. Each subclass hand-writes value equality, hashing and text over its id, item
 * and progress.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

sealed class ContentListItem : Identifiable {
    class Movie(
        override val id: String,
        val item: ShortMoviePreviewItem,
        val progressPercents: Int
    ) : ContentListItem() {

        /**
         * All three fields take part, so two entries with the same id but different progress are
         * unequal even though they share an identity.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Movie) return false

            if (id != other.id) return false
            if (item != other.item) return false
            if (progressPercents != other.progressPercents) return false

            return true
        }

        /**
         * Combines the three fields in equality order with the 31 multiplier, so values that are
         * equal always get the same hash; the progress integer is added as is.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + item.hashCode()
            result = 31 * result + progressPercents
            return result
        }

        override fun toString(): String {
            return "Movie(id=$id, item=$item, progressPercents=$progressPercents)"
        }
    }

    class Episode(
        override val id: String,
        val item: ShortEpisodeItem,
        val progressPercents: Int
    ) : ContentListItem() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Episode) return false

            if (id != other.id) return false
            if (item != other.item) return false
            if (progressPercents != other.progressPercents) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + item.hashCode()
            result = 31 * result + progressPercents
            return result
        }

        override fun toString(): String {
            return "Episode(id=$id, item=$item, progressPercents=$progressPercents)"
        }
    }

    companion object {
        /**
         * Copies id, item and progress unchanged into the subclass matching the record's type; no
         * other record type is handled.
         */
        fun fromItem(item: WatchHistoryItem) =
            when (item) {
                is WatchHistoryItem.Movie -> Movie(item.id, item.item, item.progressPercents)
                is WatchHistoryItem.Episode -> Episode(item.id, item.item, item.progressPercents)
            }
    }
}
