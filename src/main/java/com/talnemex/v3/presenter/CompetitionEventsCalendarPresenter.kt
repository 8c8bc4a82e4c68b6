/*
 * Loads a competition's calendar and passes each resulting state to the view. Loading uses
 * CompetitionCalendarInteractor inside a CachedLoadInteractor wrapped by OfflineAwareInteractor.
 * It is started through runWhenViewAttached on every view attach.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.contract.CompetitionEventsCalendarContract
import com.talnemex.v3.interactors.CachedLoadInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.competitions.CompetitionCalendarInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo

class CompetitionEventsCalendarPresenter(
        val competitionId: String,
        val calendarInfo: CompetitionCalendarInfo?
) : MvpPresenter<CompetitionEventsCalendarContract>() {
    /**
     * The calendarInfo given to the constructor, which may be null, is handed to
     * CachedLoadInteractor together with the interactor.
     */
    private val dataState = OfflineAwareInteractor<CompetitionCalendarInfo, RxUseCases, CachedLoadInteractor<CompetitionCalendarInfo>> { CachedLoadInteractor(CompetitionCalendarInteractor(competitionId), calendarInfo) }

    //region Presenter

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(dataState.toTask { view?.showState(it) })
    }

    //endregion
}
