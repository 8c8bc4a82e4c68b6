/*
 * Builds the list shown beside the player: episodes, sibling channels, channel programs,
 * genre-matched movies, or channels from a collection or the favorites. The current content and an
 * optional related context sit in two state flows that the setters write. asFlow combines them, so
 * either setter rebuilds the list. A collection or favorites context takes over from the content,
 * and every other case falls back to the content's own related list. Scroll callbacks feed a
 * one-slot channel that re-runs the item-state update for the channel list, and they ask the
 * paginator to load a random channel.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.api.Ntp
import com.talnemex.cache.ChannelProgramsCache
import com.talnemex.cache.OnAirChannelsCache
import com.talnemex.cache.SeriesDetailsCache
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.kotlin.extensions.rx.awaitValue
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.app.TvApplication as App
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.interactors.collections.GetCollectionItemsInteractor
import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.items.HasContentIdentity
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.EpisodeEntry
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.SeriesDetailsItem
import com.talnemex.v3.items.params.CollectionItemsParams
import com.talnemex.v3.items.params.CollectionType
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import app.onair.presenter.OnAirChannelPresenter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import rx.Observable
import rx.Single

class RelatedContentFlow {
    /**
     * Null means no content is set; the content-based branch of asFlow then emits Empty.
     */
    private val contentFlow = MutableStateFlow<PlayerContent<*>?>(null)
    private val contextFlow = MutableStateFlow<RelatedContentContext?>(null)

    private val itemsUpdater = ItemStateCombiner(true)
    private val ntp = Ntp.getInstance(App.instance)

    private val paginator = OnAirChannelPresenter()
    private val collectionItemsInteractor = GetCollectionItemsInteractor()
    /**
     * Holds at most one pending first-visible position, which offer drops when the slot is full.
     * relatedChannelsFlow reads it as a trigger to refresh item states.
     */
    private val scrollPositions = Channel<Int>(1)

    /**
     * Items that don't implement HasContentIdentity are silently dropped, so the resulting list
     * may be shorter than the input.
     */
    private fun createRecommendedState(items: List<Any>): RelatedState {
        val title = App.instance.resources.getString(R.string.recommended)
        return RelatedState.Content(items.filterIsInstance<HasContentIdentity>(), title)
    }

    private fun observeSeriesEpisodes(content: PlayerContent.Series): Flow<RelatedState> {
        val seriesDetails: Single<SeriesDetailsItem> = SeriesDetailsCache.get(content.item.id)
        return seriesDetails.flatMapObservable { observeEpisodeProgress(content, it) }
            .toFlow()
    }

    /**
     * Episodes from all seasons are flattened in season order. If the selected episode id is
     * absent, position is null and every progress update maps to Empty, even when episodes exist.
     */
    private fun observeEpisodeProgress(contentState: PlayerContent.Series, series: SeriesDetailsItem?): Observable<RelatedState> {
        val contentEpisodes = series?.seasons?.flatMap(SeasonItem::episodes) ?: emptyList()
        val position = contentEpisodes.indexOfFirst {
            it.id == contentState.item.selectedEpisodeId
        }.takeIf { it >= 0 }

        val watchedIds = contentEpisodes.map(EpisodeEntry::id)

        return WatchProgressCache.observeProgresses(watchedIds)
            .map { updateEpisodesState(position, contentEpisodes, it) }
    }

    /**
     * Episodes with no recorded progress get 0; for example, progress map {e2=40} over [e1, e2]
     * yields 0 and 40.
     */
    private fun updateEpisodesState(
        contentIndex: Int?,
        contentEpisodes: List<EpisodeEntry>,
        watchedProgresses: Map<String, Int>
    ): RelatedState {
        return if (contentIndex != null) {
            val items = contentEpisodes.map {
                it.copy(watchedPercents = watchedProgresses[it.id] ?: 0)
            }
            RelatedState.Content(items, App.instance.getString(R.string.recommended))
        } else {
            RelatedState.Empty
        }
    }

    fun asFlow(): Flow<RelatedState> {
        // combine waits until both flows hold a value, which they do from the start because both
        // begin as null; each new pair yields a fresh inner flow.
        return contentFlow.combine(contextFlow) {
            content,
            relatedContext ->

            when(relatedContext) {
                is RelatedContentContext.Collection -> {
                    val params = CollectionItemsParams(
                        slug = relatedContext.id,
                        filtering = emptyMap(),
                        collectionType = CollectionType.CHANNEL_PREVIEW
                    )

                    // Only the first chunk is requested; items wrapped in WithRelatedContextItem
                    // are unwrapped, and any other type except OnAirChannelItem is discarded.
                    val channels = paginator.loadFirstChunk(collectionItemsInteractor, params).toFlow()
                    channels.map { state ->
                        val items = state.state.items.mapNotNull { item ->
                            when (item) {
                                is WithRelatedContextItem<*> -> item.item
                                is OnAirChannelItem -> item
                                else -> null
                            }
                        }
                        RelatedState.Content(items, App.instance.getString(R.string.channels))
                    }
                }
                is RelatedContentContext.Favorites -> {
                    // Each new favorites list cancels the previous channel lookup through
                    // flatMapLatest.
                    ChannelsFavoritesManager.observeFavorites().toFlow().flatMapLatest { favoriteIds ->
                        OnAirChannelsCache.get(favoriteIds).toObservable().toFlow().map { allChannels ->
                            // Keep favorites in the order of their ids, unknown ones last
                            val positions = favoriteIds.withIndex().associate { it.value to it.index }
                            // With favoriteIds [b, a] and cached channels [a, b, c], the filter
                            // leaves [a, b] and the sort gives [b, a]. After the filter every id
                            // has a position, and for duplicate ids the last index wins.
                            val items = allChannels
                                .filter { favoriteIds.contains(it.id) }
                                .sortedBy { positions[it.id] ?: positions.size }
                            RelatedState.Content(items, App.instance.getString(R.string.channels))
                        }
                    }
                }

                else -> {
                    // A content result whose item list is empty is turned into Empty so the UI has
                    // one state for "nothing to show".
                    content?.let {
                        buildContentFlow(it)
                            .map { relatedState ->
                                // Provide empty state if content is empty
                                if (relatedState is RelatedState.Content && relatedState.items.isEmpty()) {
                                    RelatedState.Empty
                                } else {
                                    relatedState
                                }
                            }
                    } ?: flowOf(RelatedState.Empty)
                }
            }
        }.flatMapLatest { inner -> inner.catch { emit(RelatedState.Empty) } }
            .catch {
                // flatMapLatest drops the previous inner flow on every new pair. An inner error
                // ends only that inner flow with Empty, and this catch covers errors in the outer
                // chain. onStart makes Empty the first emission of every collection.
                emit(RelatedState.Empty)
            }
            .onStart { emit(RelatedState.Empty) }
    }

    /**
     * Both values become null, so an active asFlow collector emits Empty until new values arrive.
     */
    fun clear() {
        contentFlow.value = null
        contextFlow.value = null
    }

    fun setContent(content: PlayerContent<*>?) {
        contentFlow.value = content
    }

    fun setContext(relatedContentContext: RelatedContentContext) {
        contextFlow.value = relatedContentContext
    }

    /** Asks the paginator for the next chunk of related items. */
    fun loadMore() {
        paginator.cancel()
    }

    /**
     * lastPosition is used only for the random-channel load, not for the scroll channel.
     */
    fun onScrolledToItem(
        firstPosition: Int,
        lastPosition: Int,
    ) {
        scrollPositions.offer(firstPosition)

        // The Rx result is awaited by blocking on an IO thread. Its value is discarded, so only
        // the side effects of the load matter.
        GlobalScope.launch(Dispatchers.IO) {
            paginator.loadRandomChannel(firstPosition, lastPosition)
                ?.toBlocking()?.value()
        }
    }

    private fun buildContentFlow(content: PlayerContent<*>): Flow<RelatedState> {
        // Content types other than the four listed produce a single Empty.
        return when (content) {
            is PlayerContent.Channel -> relatedChannelsFlow(content)
            is PlayerContent.Event -> relatedEventsFlow(content.item.event.info.channelId)
            is PlayerContent.Movie -> relatedMoviesFlow(content.item.info.genreIds.toSet())
            is PlayerContent.Series -> observeSeriesEpisodes(content)
            else -> flowOf(RelatedState.Empty)
        }
    }

    private fun relatedChannelsFlow(channel: PlayerContent.Channel): Flow<RelatedState.Content> {
        // switchMap drops an unfinished channel lookup when favorites change.
        return ChannelsFavoritesManager.observeFavorites().switchMap {
            loadFavoriteChannels(it)
        }
        .toFlow()
        .flatMapLatest { items ->
            scrollPositions.receiveAsFlow()
                .onStart {
                    // The first trigger is the current channel's index, or 0 when it is not among
                    // the favorites. distinctUntilChanged then skips a scroll report that repeats
                    // the previous position.
                    val selectedItemIndex = items.indexOfFirst { it.id == channel.item.id }
                    emit(if (selectedItemIndex >= 0) selectedItemIndex else 0)
                }
                .distinctUntilChanged()
                .flatMapLatest { itemsUpdater.updateItems(items).toFlow() }
        }
        .map {
            RelatedState.Content(
                it,
                App.instance.getString(R.string.channels)
            )
        }
    }

    private fun loadFavoriteChannels(
        favoriteIds: List<String>
    ) = OnAirChannelsCache.get(favoriteIds)
        .toObservable()

    private fun relatedEventsFlow(channelId: String): Flow<RelatedState.Content> {
        return ChannelProgramsCache.get(channelId)
            .map {
                it.toEventsState()
            }
            .toObservable()
            .toFlow()
    }

    private fun List<ProgramEventItem>.toEventsState(): RelatedState.Content {
        // Live state is computed against NTP time, not the device clock, once per emitted program
        // list.
        val now = Date(ntp.currentTime)
        val news = this.map { it.updateLiveState(now).info }
        val title = App.instance.getString(R.string.other_programs)
        return RelatedState.Content(news, title)
    }

    private fun relatedMoviesFlow(movieGenres: Set<String>): Flow<RelatedState.Content> {
        val filters = PaginationWithFiltersParams(
            filter = ContentFilters(genresIds = movieGenres)
        )
        // Movies are requested by the genre set of the playing movie; each updateItems emission
        // replaces the previous one through switchMap and is wrapped as a Recommended content
        // state.
        return GetMoviesInteractor().execute(filters)
            .toObservable()
            .map { it.items }
            .switchMap { itemsUpdater.updateItems(it) }
            .map { createRecommendedState(it) as RelatedState.Content }
            .toFlow()
    }
}
