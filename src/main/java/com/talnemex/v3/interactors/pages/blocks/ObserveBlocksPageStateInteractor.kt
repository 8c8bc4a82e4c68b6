/*
 * Builds the item list of a blocks page from the vote offer followed by one segment per typed
 * block, merged with combineLatest so the list is rebuilt whenever any source emits. Each block's
 * observable first emits whatever segmentsCache holds for its type, or null, and then its loaded
 * segment. Loaded segments go to PageStateSaver along with this interactor, the block type and the
 * time the segment observable was built. clearOutdatedSegments prunes that map by age, so calling
 * it before interact keeps stale segments from showing first.
 */
package com.talnemex.v3.interactors.pages.blocks

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.features.recommendations.GetUserRecommendations
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.collections.GetCollectionItemsInteractor
import com.talnemex.v3.interactors.competitions.CompetitionCalendarItemInteractor
import com.talnemex.v3.interactors.competitions.LoadCompetitionInteractor
import com.talnemex.v3.interactors.favorites.FavoritesItemsInteractor
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.interactors.favorites.GetMoviesByIdsInteractor
import com.talnemex.v3.interactors.matches.GetMatchesInteractor
import com.talnemex.v3.interactors.offers.CachedItemsInteractor
import com.talnemex.v3.interactors.watched.GetContinueWatchingMoviesAndEpisodesInteractor
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.CompetitionItem
import com.talnemex.v3.items.LinkedSegmentItem
import com.talnemex.v3.items.MatchesSegmentItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.items.Stage
import com.talnemex.v3.items.params.MatchesParams
import com.talnemex.v3.items.params.PaginationParams
import rx.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The items of a blocks page: the vote offer, then one segment per block. Each block loads on its
 * own; until it has loaded, the segment saved from an earlier load (segmentsCache) stands in.
 */
class ObserveBlocksPageStateInteractor(
    private val voteOfferInteractor: CachedItemsInteractor
) : ObservableUseCase<List<Any>, PageItem.Blocks> {

    /** A loaded segment of a block and the time its load started. */
    class CachedSegment(val segment: Any?, val timestamp: Long)

    /**
     * Keyed by block type, so two blocks of an equal type share one entry; concurrent because
     * loads finish on other threads while clearOutdatedSegments may run.
     */
    internal val segmentsCache = ConcurrentHashMap<PageBlockType, CachedSegment>()

    /**
     * One combiner serves both the collection and the matches blocks; their segments re-emit
     * whenever updateItems emits for the chunk's items.
     */
    private val itemsUpdater = ItemStateCombiner()

    /**
     * Drops the segments loaded longer ago than SEGMENT_LIFETIME_MS, so they are not shown again
     * while the blocks reload.
     */
    fun clearOutdatedSegments() {
        /**
         * With now at 1,000,000 ms the cut-off is 700,000, so a segment stamped 650,000 is dropped
         * and one stamped 710,000 stays.
         */
        val outdatedBefore = System.currentTimeMillis() - SEGMENT_LIFETIME_MS
        /**
         * Removing through the entries view edits the map itself.
         */
        segmentsCache.entries.removeAll { it.value.timestamp < outdatedBefore }
    }

    /**
     * Emits once every source has emitted, then on each change. Blocks without content (null)
     * are left out of the list.
     */
    override fun interact(params: PageItem.Blocks): Observable<List<Any>> {
        // Blocks whose type is null get no source, and so no segment.
        val sources: List<Observable<out Any?>> = listOf(voteOfferInteractor.interact(RxUseCases())) +
            params.blocks.mapNotNull { block -> block.type?.let { observeSegment(it) } }
        // Null values stand for blocks with nothing to show yet or no content, so dropping them
        // keeps each list limited to real items.
        return Observable.combineLatest(sources) { values -> values.filterNotNull() }
    }

    /**
     * startWith makes every block emit at once, even with no cached segment, so combineLatest does
     * not wait for the slowest load; only the vote offer can delay the first list.
     */
    private fun observeSegment(type: PageBlockType): Observable<Any?> =
        loadSegment(type)
            .doOnNext(PageStateSaver<Any?>(this, type, System.currentTimeMillis()))
            .startWith(segmentsCache[type]?.segment)

    /**
     * Every branch maps to Any? so that a block can yield null and be left out of the page.
     */
    private fun loadSegment(type: PageBlockType): Observable<Any?> = when (type) {
        is PageBlockType.CollectionBlock -> GetCollectionItemsInteractor()
            .interact(type.collection.itemsLoadingParams)
            .toObservable()
            .switchMap { chunk ->
                itemsUpdater.updateItems(chunk.items)
                    .map<Any?> { CollectionWithItems(type.collection, it, chunk.nextChunkParams != null) }
            }
        is PageBlockType.CompetitionEventsCalendar -> LoadCompetitionInteractor()
            .execute(type.competitionId)
            .flatMap { CompetitionCalendarItemInteractor(null).execute(it.info) }
            .map<Any?> { it }
            .toObservable()
        is PageBlockType.MatchesList -> GetMatchesInteractor()
            .interact(MatchesParams(type.competitionId))
            .toObservable()
            .switchMap { chunk ->
                itemsUpdater.updateItems(chunk.items)
                    .map<Any?> { MatchesSegmentItem(type.competitionId, it, chunk.nextChunkParams != null) }
            }
        // The tables open from their items on a screen of their own.
        is PageBlockType.TournamentTables -> LoadCompetitionInteractor()
            .execute(type.competitionId)
            .map { tablesSegment(it, type.stageId) }
            .toObservable()
        is PageBlockType.ContinueWatching ->
            loadUserSegment(GetContinueWatchingMoviesAndEpisodesInteractor(), ShortSegmentItem.Type.CONTINUE_WATCHING, type.info)
        is PageBlockType.RecommendationsBlock ->
            loadUserSegment(GetUserRecommendations(), ShortSegmentItem.Type.USER_RECOMMENDATIONS, type.info)
        is PageBlockType.FavoriteChannels -> FavoritesItemsInteractor(ChannelsFavoritesManager, GetChannelsByIdsInteractor())
            .interact(RxUseCases())
            .map { userSegment(ShortSegmentItem.Type.FAVORITE_CHANNELS, type.info, it, false) }
        is PageBlockType.FavoriteMovies -> FavoritesItemsInteractor(MoviesFavoritesManager, GetMoviesByIdsInteractor())
            .interact(RxUseCases())
            .map { userSegment(ShortSegmentItem.Type.FAVORITE_MOVIES, type.info, it, false) }
    }

    /**
     * Only the first page is requested, using default PaginationParams; hasMore records whether
     * the server offered a next chunk.
     */
    private fun <T : Any> loadUserSegment(
        interactor: ChunkLoadInteractor<PaginationParams, T>,
        segmentType: ShortSegmentItem.Type,
        name: String?
    ): Observable<Any?> = interactor
        .interact(PaginationParams())
        .toObservable()
        .map { chunk: ItemsChunk<PaginationParams, T> ->
            userSegment(segmentType, name, chunk.items, chunk.nextChunkParams != null)
        }

    /** The tables of the block's stage (of the first stage when it names none); no segment without them. */
    private fun tablesSegment(competition: CompetitionItem, stageId: String?): Any? {
        // A stageId that matches no stage gives null here and ends in no segment, rather than
        // falling back to the first stage.
        val stage = if (stageId != null) competition.stages.find { it.id == stageId } else competition.stages.firstOrNull()
        // A single-table stage is wrapped into a one-element list so both stage kinds yield the
        // same segment shape.
        val tables = when (stage) {
            is Stage.GroupStage -> stage.tables
            is Stage.SingleTableStage -> listOf(stage.table)
            else -> emptyList()
        }
        // An empty table list makes the whole segment null, dropping the block from the page.
        return tables.takeIf { it.isNotEmpty() }?.let {
            // The id embeds the competition id, so segments of different competitions stay
            // distinct.
            LinkedSegmentItem("tables_${competition.id}", TvApplication.AppContextWrapper.instance().getString(R.string.table_standings), it, false, competition)
        }
    }

    /** An empty user list shows no segment. */
    private fun userSegment(segmentType: ShortSegmentItem.Type, name: String?, items: List<Any>, hasMore: Boolean): Any? =
        items.takeIf { it.isNotEmpty() }
            ?.let { ShortSegmentItem(segmentType.name, name.orEmpty(), segmentType, it, hasMore) }

    companion object {
        /**
         * Five minutes, that is 300,000 ms.
         */
        private val SEGMENT_LIFETIME_MS = TimeUnit.MINUTES.toMillis(5)
    }
}
