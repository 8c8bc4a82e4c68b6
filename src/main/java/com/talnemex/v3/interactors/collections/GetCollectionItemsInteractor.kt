/*
 * Loads one chunk of a collection and turns each DTO into a display item, with the item kind
 * chosen by the collection type. interact picks the Api call from params.type. Most types map
 * every DTO straight to an item. Events and matches-with-highlights instead flatMap into a second
 * step that loads channel blackouts first, and for highlights it also loads their parent matches.
 * Match titles and start times are stored per match id in matchesCache for as long as this
 * instance lives, so highlights in later chunks can reuse them. "Now" is read from the Ntp
 * instance rather than the device clock.
 */
package com.talnemex.v3.interactors.collections

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.BlackoutsCache
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.libcommonutils.DateUtils.parseDateString
import com.talnemex.utils.BlackoutInterval
import com.talnemex.v3.dto.MatchDto
import com.talnemex.v3.dto.MatchOrHighlightDto
import com.talnemex.v3.dto.NewsDto
import com.talnemex.v3.dto.RadioStationDto
import com.talnemex.v3.dto.ShortAudioshowDto
import com.talnemex.v3.dto.ShortChannelDto
import com.talnemex.v3.dto.ShortEventDto
import com.talnemex.v3.dto.ShortVodDto
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.CollectionItemsParams
import com.talnemex.v3.items.params.CollectionType
import app.radio.model.RadioStation
import rx.Single
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class GetCollectionItemsInteractor :
    ChunkLoadInteractor<CollectionItemsParams, Any> {

    /**
     * Time source for the single "now" each chunk compares blackouts and start times against.
     */
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())
    /**
     * Keyed by match id. It is written when a chunk arrives and again inside the Api callback in
     * cacheMatches, and nothing here removes entries.
     */
    private val matchesCache = ConcurrentHashMap<String, MatchForHighlight>()

    /**
     * Each channel is tagged with the collection id, so a player opened from this item knows which
     * collection it came from.
     */
    private fun channelLogoItems(
        params: CollectionItemsParams,
        chunk: ItemsChunk<CollectionItemsParams, ShortChannelDto>
    ): ItemsChunk<CollectionItemsParams, Any> = chunk.map {
        WithRelatedContextItem(
            ShortChannelItem.create(it),
            RelatedContentContext.Collection(params.collectionId)
        )
    }

    /**
     * Same tagging as channelLogoItems, but the channel is wrapped in OnAirChannelItem for the
     * preview layout.
     */
    private fun channelPreviewItems(
        params: CollectionItemsParams,
        chunk: ItemsChunk<CollectionItemsParams, ShortChannelDto>
    ): ItemsChunk<CollectionItemsParams, Any> = chunk.map {
        WithRelatedContextItem(
            OnAirChannelItem(ShortChannelItem.create(it)),
            RelatedContentContext.Collection(params.collectionId)
        )
    }

    private fun newsItems(chunk: ItemsChunk<CollectionItemsParams, NewsDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { NewsItem.fromDto(it) }

    private fun moviePosterItems(chunk: ItemsChunk<CollectionItemsParams, ShortVodDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { ShortMoviePosterItem.fromDto(it) }

    private fun moviePreviewItems(chunk: ItemsChunk<CollectionItemsParams, ShortVodDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { ShortMoviePreviewItem.fromDto(it) }

    private fun seriesPosterItems(chunk: ItemsChunk<CollectionItemsParams, ShortVodDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { ShortSeriesPosterItem.fromDto(it) }

    private fun audioshowItems(chunk: ItemsChunk<CollectionItemsParams, ShortAudioshowDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { ShortAudioshowItem.createFromDto(it) }

    private fun radioStationItems(chunk: ItemsChunk<CollectionItemsParams, RadioStationDto>): ItemsChunk<CollectionItemsParams, Any> =
        chunk.map { RadioStation.fromDto(it) }

    /**
     * associateBy keeps the last DTO when ids repeat, and putAll overwrites any entry already
     * cached under that id.
     */
    private fun cacheMatches(list: List<MatchDto>) {
        val map = list
            .associateBy(
                keySelector = { it.id },
                valueTransform = ::matchToHighlightInfo
            )

        matchesCache.putAll(map)
    }

    // Highlights show the title and start time of their match, so matches missing from the cache are loaded first.
    private fun matchesAndHighlights(
        chunk: ItemsChunk<CollectionItemsParams, MatchOrHighlightDto>
    ): Single<ItemsChunk<CollectionItemsParams, Any>> {
        // Matches in this very chunk are cached first, so a highlight pointing at one of them
        // needs no extra request.
        val matches = chunk.items.mapNotNull { (it as? MatchOrHighlightDto.Match)?.item }
        matchesCache.putAll(matches.associateBy({ it.id }, ::matchToHighlightInfo))
        // Only matches contribute channel ids; a match whose event or channel is null adds
        // nothing.
        val channelsIds = chunk.items.mapNotNullTo(hashSetOf()) {
            (it as? MatchOrHighlightDto.Match)?.item?.event?.channel?.id
        }

        // The set removes duplicates, so two highlights of the same match request it once.
        val requiredMatches = chunk.items.mapNotNullTo(hashSetOf()) {
            (it as? MatchOrHighlightDto.Highlight)?.item?.matchId
        }
        // Example: highlights reference matches A and B, and A is already cached, so only B is
        // fetched.
        val matchesToLoad = requiredMatches.filterNot { matchesCache.containsKey(it) }
        val loadBlackouts = BlackoutsCache.getGroupedBlackouts(channelsIds)
        // Single.just(Unit) keeps the zip shape when there is nothing to fetch, so no request is
        // made.
        val loadMatches = if (matchesToLoad.isEmpty()) Single.just(Unit)
        else Api().getAllMatchesByIds(matchesToLoad).map { cacheMatches(it) }

        // zip waits for both sources, so an error in either the blackouts or the matches fails the
        // whole chunk.
        return Single.zip(loadBlackouts, loadMatches) { blackouts, _ ->
            matchItems(chunk, requiredMatches, blackouts)
        }
    }

    private fun matchItems(
        chunk: ItemsChunk<CollectionItemsParams, MatchOrHighlightDto>,
        requiredMatches: Set<String>,
        blackouts: Map<String, List<BlackoutInterval>>
    ): ItemsChunk<CollectionItemsParams, Any> {
        // One timestamp is shared by every item, so all items in the chunk judge blackouts against
        // the same instant.
        val now = Date(ntp.currentTime)
        // Narrowed to the ids this chunk needs.
        val loadedMatches = matchesCache.filterKeys { it in requiredMatches }

        return chunk.map { item ->
            when (item) {
                is MatchOrHighlightDto.Match -> MatchInfoItem.fromMatchWithBlackouts(
                    item.item,
                    blackouts,
                    now
                )

                is MatchOrHighlightDto.Highlight -> {
                    // A match the Api did not return leaves the highlight with an empty name and a
                    // null start time instead of failing.
                    val match = loadedMatches[item.item.matchId]
                    MatchHighlightItem.fromDto(
                        item.item,
                        matchName = match?.title.orEmpty(),
                        matchStartAt = match?.startAt
                    )
                }
            }
        }
    }

    /**
     * Only the two fields a highlight shows, so the whole MatchDto is not kept in the cache.
     */
    private data class MatchForHighlight(
        val title: String,
        val startAt: Date?
    )

    /**
     * A null title becomes an empty string. startAt is whatever parseDateString yields for the raw
     * string.
     */
    private fun matchToHighlightInfo(matchDto: MatchDto) = MatchForHighlight(
        title = matchDto.title.orEmpty(),
        startAt = parseDateString(matchDto.startsAt)
    )

    /**
     * A channel with no entry in blackouts gets an empty list, so its events are built as if no
     * blackout applies.
     */
    private fun eventItemsWithBlackouts(
        chunk: ItemsChunk<CollectionItemsParams, ShortEventDto>,
        blackouts: Map<String, List<BlackoutInterval>>
    ): ItemsChunk<CollectionItemsParams, Any> {
        val now = Date(ntp.currentTime)
        return chunk.map { dto ->
            ProgramEventInfoItem.fromDto(
                dto = dto,
                blackouts = blackouts[dto.channel.id] ?: emptyList(),
                now = now
            )
        }
    }

    private fun eventItems(chunk: ItemsChunk<CollectionItemsParams, ShortEventDto>): Single<ItemsChunk<CollectionItemsParams, Any>> {
        // Ids are deduplicated, so ten events on one channel ask for that channel's blackouts
        // once.
        val channelsIds = chunk.items.map { it.channel.id }.toHashSet()
        return BlackoutsCache.getGroupedBlackouts(channelsIds)
            .map { blackoutsMap -> eventItemsWithBlackouts(chunk, blackoutsMap) }
    }

    /**
     * The when has no else branch, so every CollectionType needs a case here. Each branch builds a
     * fresh Api(). Event and match types use flatMap because they need a second asynchronous load;
     * the others use map.
     */
    override fun interact(params: CollectionItemsParams): Single<ItemsChunk<CollectionItemsParams, Any>> = when (params.type) {
        CollectionType.CHANNEL_LOGO -> Api().getCollectionChannels(params).map {
            channelLogoItems(params, it)
        }

        CollectionType.CHANNEL_PREVIEW -> Api().getCollectionChannels(params).map {
            channelPreviewItems(params, it)
        }

        CollectionType.MOVIE_POSTER -> Api().getCollectionMovies(params).map {
            moviePosterItems(it)
        }

        CollectionType.MOVIE_PREVIEW -> Api().getCollectionMovies(params).map {
            moviePreviewItems(it)
        }

        CollectionType.SERIES_POSTER -> Api().getCollectionSeries(params).map {
            seriesPosterItems(it)
        }

        CollectionType.AUDIO_SHOWS -> Api().getCollectionAudioshows(params).map {
            audioshowItems(it)
        }
        CollectionType.RADIO_STATIONS -> Api().getCollectionRadio(params).map {
            radioStationItems(it)
        }
        CollectionType.EVENTS -> Api().getCollectionEvents(params).flatMap {
            eventItems(it)
        }
        CollectionType.NEWS -> Api().getCollectionNews(params).map {
            newsItems(it)
        }
        CollectionType.MATCHES_AND_HIGHLIGHTS -> Api().getCollectionMatchesAndHighlights(params).flatMap {
            matchesAndHighlights(it)
        }
    }
}
