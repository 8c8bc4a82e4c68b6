package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.v3.contract.SingleTableStageView
import com.talnemex.v3.interactors.CachedLoadInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.competitions.CompetitionStageInteractor

/**
 * Shows the state of one competition stage by observing it while the view is attached and passing
 * every emitted state to the view.
 */
class SingleTableStageScreenPresenter(
    competitionId: String,
    stageId: String
) : MvpPresenter<SingleTableStageView>() {

    /**
     * The loader is built inside a lambda handed to OfflineAwareInteractor, which wraps a cached
     * load of this competition's stage.
     */
    private val observeState = OfflineAwareInteractor {
        CachedLoadInteractor(CompetitionStageInteractor(competitionId, stageId))
    }

    override fun onViewAttached() = super.onViewAttached().also {
        runWhenViewAttached(
            observeState.toObservingTask {
                // view is null-checked, so an emission arriving without a view is dropped.
                view?.showState(it)
            }
        )
    }

}
