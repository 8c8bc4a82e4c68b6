/*
 * Turns a match or a highlight into one banner shape for a collection, keeping the source object
 * in a sealed BannerItem so callers can branch on which kind it was.
 */
package com.talnemex.v3.items

import java.util.Date

data class CollectionBanner(
    val title: String,
    val source: String?,
    val date: Date?,
    val hasCatchup: Boolean,
    val image: Image?,
    val item: BannerItem
) {
    sealed class BannerItem {
        data class Match(val item: MatchInfoItem) : BannerItem()
        data class Highlight(val item: MatchHighlightItem) : BannerItem()
    }

    companion object {
        /**
         * Takes any object and returns null unless it is a MatchInfoItem or MatchHighlightItem; a
         * match with a null event gets a null source and hasCatchup false, while a highlight
         * always has hasCatchup true and uses its description as source.
         */
        fun fromSource(source: Any) = when (source) {
            is MatchInfoItem -> CollectionBanner(
                source.title,
                source.event?.channelName,
                source.startAt,
                source.event?.type == EventType.CATCHUP,
                source.banner,
                BannerItem.Match(source)
            )
            is MatchHighlightItem -> CollectionBanner(
                source.title,
                source.description,
                source.date,
                true,
                source.image,
                BannerItem.Highlight(
                    source
                )
            )
            else -> null
        }
    }
}
