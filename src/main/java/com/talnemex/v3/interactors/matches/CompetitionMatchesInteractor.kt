/*
 * Loads the matches of one competition and emits them as a content state grouped by day. interact
 * first asks for the match list: a list saved from an earlier load is reused, and otherwise the
 * chunk loader is queried with a null emitted ahead of its result. Each emitted value goes through
 * updateItems, where null becomes a Loading state. A real list passes through the item state
 * combiner and is then grouped into day buckets sorted by day start.
 */
package com.talnemex.v3.interactors.matches

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.interactors.paging.ChunksInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.params.MatchesParams
import rx.Observable

class CompetitionMatchesInteractor(
    private val competitionId: String
) : ObservableUseCase<ContentState<List<Pair<Day, List<MatchInfoItem>>>>, RxUseCases> {

    private val loadMatches = ChunksInteractor(GetMatchesInteractor())
    private val itemsUpdater = ItemStateCombiner()
    /**
     * Null until the first chunk load emits; after that, later interact calls on this instance
     * skip the network request.
     */
    private var loadedMatches: List<MatchInfoItem>? = null

    private fun updateItems(list: List<MatchInfoItem>?): Observable<ContentState<List<Pair<Day, List<MatchInfoItem>>>>> =
        if (list == null) {
            Observable.just(ContentState.Loading())
        } else {
            itemsUpdater.updateItems(list)
                .map { groupedItems -> groupItems(groupedItems) }
        }

    /**
     * groupBy keeps the incoming order of matches inside each day, and only the day buckets
     * themselves are sorted by their start.
     */
    private fun groupItems(list: List<MatchInfoItem>): ContentState<List<Pair<Day, List<MatchInfoItem>>>> =
        list.groupBy { Day.forDate(it.startAt) }
            .toList()
            .sortedBy { it.first.startAt }
            .let { ContentState.Content(it) }

    /**
     * startWith(null) makes the first emission a Loading state before the request finishes; the
     * cached branch emits no null, so a repeated call goes straight to content.
     */
    private fun loadMatchesInternal(): Observable<List<MatchInfoItem>?> =
        loadedMatches?.let { Observable.just<List<MatchInfoItem>?>(it) }
            ?: loadMatches.interact(MatchesParams(competitionId))
                .toObservable()
                .doOnNext { saveLoadedMatches(it) }
                .startWith(null as List<MatchInfoItem>?)

    private fun saveLoadedMatches(loadedMatches: List<MatchInfoItem>) {
        this.loadedMatches = loadedMatches
    }

    override fun interact(params: RxUseCases) = loadMatchesInternal().flatMap {
        updateItems(it)
    }
}
