/*
 * Produces the group tables of one stage of a competition, each paired with the matches played in
 * it. Stages and matches are loaded once and cached in fields, the matches are then followed for
 * updates, and execute combines both streams, reporting loading until each has produced a list.
 * Because the caches outlive a subscription, a later execute reuses them and emits content without
 * a loading step.
 */
package com.talnemex.v3.interactors.competitions

import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.contract.GroupTablePage
import com.talnemex.v3.entities.ItemStateCombiner
import com.talnemex.v3.interactors.matches.GetMatchesInteractor
import com.talnemex.v3.interactors.paging.ChunksInteractor
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.Stage
import com.talnemex.v3.items.params.MatchesParams
import rx.Observable

class GroupTablesInteractor(
        private val competitionId: String,
        private val stageId: String
) : ObservableUseCase<ContentState<List<GroupTablePage>>, RxUseCases> {

    private val getMatches = ChunksInteractor(GetMatchesInteractor())
    private val getCompetition = LoadCompetitionInteractor()
    private val itemsUpdater = ItemStateCombiner()

    private var lastStages: List<Stage>? = null
    private var lastMatches: List<MatchInfoItem>? = null

    private fun getOrLoadStages(): Observable<List<Stage>?> {
        // A cached list is emitted alone; otherwise a null is emitted first so combineLatest has a
        // value and reports loading while the request runs.
        return lastStages?.let { Observable.just(it) }
                ?: getCompetition.execute(competitionId)
                        .map { it.stages }
                        .doOnSuccess {
                            lastStages = it
                        }
                        .toObservable()
                        .startWith(null as List<Stage>?)
    }

    private fun getOrLoadMatches(): Observable<List<MatchInfoItem>?> {
        return lastMatches?.let { Observable.just(it) }
                ?: getMatches.execute(MatchesParams(competitionId))
                        .doOnSuccess {
                            lastMatches = it
                        }
                        .toObservable()
                        .startWith(null as List<MatchInfoItem>?)
    }

    // Keeps the loaded matches up to date once they are available
    private fun loadMatchesUpdated(): Observable<List<MatchInfoItem>?> {
        return getOrLoadMatches()
                .switchMap {
                    if (it == null) {
                        Observable.just(it)
                    } else {
                        itemsUpdater.observeItem(it)
                    }
                }
    }

    override fun execute(params: RxUseCases): Observable<ContentState<List<GroupTablePage>>> {
        val matches = loadMatchesUpdated()
        return Observable.combineLatest(getOrLoadStages(), matches) { stages, items ->
            if (stages == null || items == null) {
                ContentState.loading()
            } else {
                val map = items.groupBy { it.stageUnitId }
                // Only a stage whose id equals stageId and that is a GroupStage yields tables;
                // otherwise the content is an empty list. Example: matches with stageUnitId A, A
                // and B and tables A and C give page A with two matches ordered by startAt and
                // page C with none.
                ContentState.content((stages.firstOrNull { it.id == stageId } as? Stage.GroupStage)?.tables.orEmpty().map {
                    GroupTablePage(
                            table = it,
                            matches = map[it.id]?.sortedBy { it.startAt }.orEmpty()
                    )
                })
            }
        }
    }
}
