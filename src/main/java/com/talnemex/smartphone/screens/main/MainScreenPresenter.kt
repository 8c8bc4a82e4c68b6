/*
 * Turns navigation requests into screens: a page by slug or id, a page block by id, or the main
 * page. Each request is loaded asynchronously through an interactor and ends in a router call on
 * the view. Each public launch method wraps its work in withViewOrQueue and runWhenViewAttached.
 * Each one reads the router through getView() only on completion, so if no view is present then,
 * the navigation is skipped. A page lookup that returns null falls back to the main page.
 * Tournament-table blocks need a second load of the competition before the right table screen can
 * be chosen.
 */
package com.talnemex.smartphone.screens.main

import com.talnemex.difflist.ItemKey
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.pages.GetPageBlockByIdInteractor
import com.talnemex.v3.interactors.pages.GetPageBySlugOrIdInteractor
import com.talnemex.v3.interactors.pages.MainPageInteractor
import com.talnemex.v3.interactors.competitions.LoadCompetitionInteractor
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.items.Stage
import com.talnemex.v3.presenter.SearchWidgetPresenter

class MainScreenPresenter() : MvpPresenter<MainScreenView>() {

    private val pageBySlugOrIdInteractor = GetPageBySlugOrIdInteractor()
    private val pageBlockByIdInteractor = GetPageBlockByIdInteractor()
    private val tablesInteractor = LoadCompetitionInteractor()
    private val pageInteractor = MainPageInteractor()

    val searchWidget: SearchWidgetPresenter = bindChildWithFinder(SearchWidgetPresenter()) { searchWidget }

    fun isSearchActive(): Boolean = searchWidget.resetSearchActive()

    /**
     * Needs its own competition load because the block only holds ids. Example: stageId is null
     * and the first stage is a GroupStage with id g1, so the group table for g1 opens.
     */
    private fun loadAndShowTournamentTableBlockPage(table: PageBlockType.TournamentTables) {
        runWhenViewAttached(tablesInteractor.toTask(table.competitionId) { competition ->
            // An unknown stage id selects nothing; only a missing one falls back to the first stage
            val stage = if (table.stageId != null) {
                competition.stages.find { it.id == table.stageId }
            } else {
                competition.stages.firstOrNull()
            }
            // The else branch covers both a stage that was not found and any Stage subtype other
            // than the two handled here, in which case nothing opens.
            when (stage) {
                is Stage.GroupStage -> getView()?.router?.showTournamentGroupTable(competition.id, stage.id)
                is Stage.SingleTableStage -> getView()?.router?.showSingleTableStage(competition.id, stage.id)
                else -> Unit
            }
        })
    }

    /**
     * params is passed unchanged, to be resolved as either a slug or an id; an unresolvable value
     * still lands the user on the main page.
     */
    fun tryLaunchPageByIdOrSlug(params: String) {
        withViewOrQueue {
            runWhenViewAttached(pageBySlugOrIdInteractor.getPageBySlugOrId(params).toTask(onSuccess = { page ->
                if (page != null) {
                    getView()?.router?.showPage(page)
                } else {
                    // launchMainPage starts its own queued load, nested inside this completion
                    // callback.
                    launchMainPage()
                }
            }))
        }
    }

    /**
     * A null block or a null type ends silently. Each handled block type maps to one router
     * destination, except TournamentTables, which triggers a further load. Any other type is
     * ignored.
     */
    fun tryLaunchBlockPageById(id: String) {
        withViewOrQueue {
            runWhenViewAttached(pageBlockByIdInteractor.getBlockById(id).toTask(onSuccess = { block ->
                block?.type?.also {
                    when (it) {
                        is PageBlockType.CollectionBlock -> getView()?.router?.showCollectionById(ItemKey.fromId(it.collectionId))
                        is PageBlockType.CompetitionEventsCalendar -> getView()?.router?.showCompetitionEvents(it.competitionId)
                        is PageBlockType.MatchesList -> getView()?.router?.showCompetitionMatches(it.competitionId)
                        is PageBlockType.TournamentTables -> loadAndShowTournamentTableBlockPage(it)
                        is PageBlockType.ContinueWatching -> getView()?.router?.showWatchHistory()
                        is PageBlockType.FavoriteChannels -> getView()?.router?.showFavoriteChannels(it.info)
                        is PageBlockType.FavoriteMovies -> getView()?.router?.showFavoriteMovies(it.info)
                        is PageBlockType.RecommendationsBlock -> getView()?.router?.showUserRecommendations(it.info)
                        else -> Unit
                    }
                }
            }))
        }
    }

    /**
     * Loads the main page without parameters; it is also the fallback target when a page lookup
     * finds nothing.
     */
    fun launchMainPage() {
        withViewOrQueue {
            runWhenViewAttached(pageInteractor.toTask {
                getView()?.router?.showPage(it)
            })
        }
    }
}
