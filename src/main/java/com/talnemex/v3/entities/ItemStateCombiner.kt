/*
 * Rebuilds content items with live per-user state: channel and movie favorite flags, each
 * channel's current EPG event, reminder marks on program events, and an optional stream URL for
 * one channel. Each public method builds five streams for the given items and joins them with
 * combineLatest. On each emission it maps the items through fillItem, which copies them with fresh
 * state and recurses into segment containers. Nothing is emitted until every source has emitted
 * once, so the fallbacks that emit a single empty set or null stop missing sources from blocking
 * output. updateItemsAt and observeItemsAround refresh only chosen positions and splice the
 * results into a copy of the full list.
 */
package com.talnemex.v3.entities

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MatchesSegmentItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortEventInChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.EpgInfo

import java.util.Date

import kotlin.Pair

import rx.Observable

/**
 * eventsEnabled gates only the two favorite streams. observeStreamUrl emits a (channel id, url)
 * pair, and when it is null a single null value is used in its place.
 */
class ItemStateCombiner(
    private val eventsEnabled: Boolean = true,
    private val observeStreamUrl: Observable<Pair<String, String>?>? = null
) {
    /**
     * NTP-based clock whose currentTime serves as "now" when refreshing live and reminder state of
     * events.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    /**
     * Each provider pairs a favorites manager with the item classes passed to it: the two channel
     * item types here, the two movie item types below.
     */
    private val channelsFavorites = FavoriteIdsProvider(
        ChannelsFavoritesManager,
        setOf(ShortChannelItem::class, OnAirChannelItem::class)
    )
    private val moviesFavorites = FavoriteIdsProvider(
        MoviesFavoritesManager,
        setOf(ShortMoviePreviewItem::class, ShortMoviePosterItem::class)
    )

    /**
     * Produces a copy of the channel item with its favorite flag, current event, empty-live marker
     * and stream URL all recomputed from the given state.
     */
    private fun fillOnAirChannel(
        item: OnAirChannelItem,
        favoriteChannels: Set<String>,
        event: EpgInfo?,
        streamUrl: Pair<String, String>?
    ): OnAirChannelItem {
        val state = item.channel.copy(favorite = favoriteChannels.contains(item.id))
        // Only EpgInfo.WithEvent carries an event; any other EpgInfo value or a missing map entry
        // (null) yields no current event.
        val currentEvent = (event as? EpgInfo.WithEvent)?.event?.let {
            ShortEventInChannelItem(it.id, it.name, it.startAt, it.endAt)
        }
        // A missing map entry leaves isLiveEmpty false; only an explicit WithoutEvent sets it. The
        // stream URL is kept only when the pair's id matches. For example, ("42", url) on item
        // "42" gives url, while on any other item the field becomes null.
        return item.copy(
            state,
            currentEvent,
            isLiveEmpty = event == EpgInfo.WithoutEvent,
            streamUrl = streamUrl?.takeIf { it.first == item.id }?.second
        )
    }

    /**
     * The unchecked cast holds because each branch returns either a copy of the type it matched or
     * the item itself. currentTime is read once per call, and recursive calls for nested items
     * each read their own.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> fillItem(
        item: T,
        favoriteChannels: Set<String>,
        favoriteMovies: Set<String>,
        currentEvents: Map<String, EpgInfo>,
        eventsWithRemindersIds: Set<String>,
        streamUrl: Pair<String, String>?
    ): T {
        val currentTime = Date(ntp.currentTime)
        // The first matching branch wins. Segment and collection types recurse with the same state
        // so nested channels and movies are refreshed too, and unknown types pass through
        // unchanged.
        return when (item) {
            is ShortChannelItem -> item.copy(
                favorite = favoriteChannels.contains(item.id)
            )
            is OnAirChannelItem -> fillOnAirChannel(
                item = item,
                favoriteChannels = favoriteChannels,
                event = currentEvents[item.id],
                streamUrl = streamUrl
            )
            is WithRelatedContextItem<*> -> (item.item as? OnAirChannelItem)?.let {
                // Only a wrapped OnAirChannelItem is refilled; for any other wrapped item the
                // original wrapper is returned as is.
                WithRelatedContextItem(
                    item = fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl),
                    relatedContentContext = item.relatedContentContext
                )
            } ?: item
            is OnAirSelectableChannelItem -> item.copy(
                channel = fillOnAirChannel(
                    item = item.channel,
                    favoriteChannels = favoriteChannels,
                    event = currentEvents[item.id],
                    streamUrl = streamUrl
                )
            )
            is ProgramEventItem -> item.updateLiveState(currentTime, eventsWithRemindersIds.contains(item.id))
            is CurrentProgramLineItem -> item.copy(
                channelItem = item.channelItem?.copy(favorite = favoriteChannels.contains(item.id)),
                eventItem = (currentEvents[item.id] as? EpgInfo.WithEvent)?.event
            )
            is ProgramEventInfoItem -> item.withNow(currentTime, eventsWithRemindersIds.contains(item.id))
            is MatchInfoItem -> item.copy(
                event = item.event?.let { it.withNow(currentTime, eventsWithRemindersIds.contains(it.id)) }
            )
            is ShortMoviePreviewItem -> item.copy(isFavorite = favoriteMovies.contains(item.id))
            is ShortMoviePosterItem -> item.copy(isFavorite = favoriteMovies.contains(item.id))
            is SearchResultSegmentItem -> item.copy(
                items = item.items.map { fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl) }
            )
            is ContentByProductSegment -> item.copy(
                items = item.items.map { fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl) }
            )
            is CollectionWithItems -> item.copy(
                items = item.items.map { fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl) }
            )
            is MatchesSegmentItem -> item.copy(
                items = item.items.map { fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl) }
            )
            else -> item
        } as T
    }

    /**
     * Nested items are reached only through SegmentItem. For example, [OnAirChannelItem "1",
     * segment containing CurrentProgramLineItem "2"] gives ["1", "2"].
     */
    private fun collectChannelIds(list: List<Any>): List<String> =
        list.mapNotNull { item ->
            when (item) {
                is WithRelatedContextItem<*> -> (item.item as? OnAirChannelItem)?.let { listOf(it.id) } ?: emptyList()
                is OnAirChannelItem -> listOf(item.id)
                is OnAirSelectableChannelItem -> listOf(item.id)
                is CurrentProgramLineItem -> listOf(item.id)
                is SegmentItem -> collectChannelIds(item.items)
                else -> emptyList()
            }
        }.flatten()

    private fun <T : Any> observeCurrentEvents(list: List<T>): Observable<Map<String, EpgInfo>> {
        // Duplicates are removed so each channel is requested once from EventsManager, even when
        // it appears in several segments.
        val keys = collectChannelIds(list).distinct()
        return EventsManager.observeCurrentEvents(keys)
    }

    /**
     * Unwraps only one level of SegmentItem and gathers program event infos from ProgramEventItem,
     * ProgramEventInfoItem and MatchInfoItem. If no provider is registered, a single empty set is
     * emitted so combineLatest can still fire.
     */
    private fun <T : Any> observeRemindersIds(list: List<T>): Observable<Set<String>> {
        return RemindersIdsHolder.idsProvider
            ?.invoke(list.flatMap { (it as? SegmentItem)?.items ?: listOf(it) }
                .mapNotNull { item ->
                    (item as? ProgramEventItem)?.info
                        ?: item as? ProgramEventInfoItem
                        ?: (item as? MatchInfoItem)?.event
                })
            ?: Observable.just(emptySet())
    }

    /**
     * With eventsEnabled false, favorites resolve to one empty set, so every favorite flag in the
     * output becomes false.
     */
    private fun <T : Any> observeFavoriteIds(provider: FavoriteIdsProvider, list: List<T>): Observable<Set<String>> =
        if (eventsEnabled) provider.observeFavoriteIds(list) else Observable.just(emptySet<String>())

    /**
     * Wraps the single item in a list so the same stream builders apply, then refills that one
     * item on every combined emission.
     */
    fun <T : Any> observeItem(item: T): Observable<T> {
        val list = listOf(item)

        val observeChannelsFavorites = observeFavoriteIds(channelsFavorites, list)
        val observeMoviesFavorites = observeFavoriteIds(moviesFavorites, list)
        val observeEventsUpdates = observeCurrentEvents(list)
        val observeRemindersChanges = observeRemindersIds(list)
        val streamUrl = observeStreamUrl ?: Observable.just<Pair<String, String>?>(null)

        return Observable.combineLatest(observeChannelsFavorites, observeMoviesFavorites, observeEventsUpdates, observeRemindersChanges, streamUrl) { favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, stream ->
            fillItem(item, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, stream)
        }
    }

    /**
     * Each emission refills the whole list, so a change in any source rebuilds every item, not
     * only the affected ones.
     */
    fun <T : Any> updateItems(items: List<T>): Observable<List<T>> {
        val observeChannelsFavorites = observeFavoriteIds(channelsFavorites, items)
        val observeMoviesFavorites = observeFavoriteIds(moviesFavorites, items)
        val observeEventsUpdates = observeCurrentEvents(items)
        val observeRemindersChanges = observeRemindersIds(items)
        val streamUrl = observeStreamUrl ?: Observable.just<Pair<String, String>?>(null)

        return Observable.combineLatest(observeChannelsFavorites, observeMoviesFavorites, observeEventsUpdates, observeRemindersChanges, streamUrl) { favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, stream ->
            items.map { fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, stream) }
        }
    }

    /**
     * Writes updatedItems[i] to position indexesToUpdate[i] in a copy of oldList. Both lists must
     * have the same size, which holds for the lists built by updateItemsAt.
     */
    private fun <T> updatedItemsToCollection(
        oldList: List<T>,
        indexesToUpdate: List<Int>,
        updatedItems: List<T>
    ): List<T> {
        val result = oldList.toMutableList()
        updatedItems.forEachIndexed { index, value ->
            result[indexesToUpdate[index]] = value
        }
        return result
    }

    fun <T : Any> updateItemsAt(items: List<T>, indices: Iterable<Int>): Observable<List<T>> {
        // Out-of-range and repeated indices are dropped, keeping first-seen order. For example, on
        // 5 items, -2..3 becomes [0, 1, 2, 3].
        val filteredIndices = indices.filter { it >= 0 && it <= items.lastIndex }.distinct()
        val toUpdate = items.slice(filteredIndices)
        // The caller's list is never mutated; each emission returns a new list in which only the
        // filtered positions are replaced.
        return updateItems(toUpdate).map { updatedItems -> updatedItemsToCollection(items, filteredIndices, updatedItems) }
    }

    /**
     * Covers index - count/2 through index + count/2 inclusive, so 21 positions for count 20. For
     * example, index 3 on 10 items gives -7..13, which filters to 0..9.
     */
    fun <T : Any> observeItemsAround(items: List<T>, index: Int, count: Int = 20) =
        updateItemsAt(items, ((index - count / 2)..(index + count / 2)))
}
