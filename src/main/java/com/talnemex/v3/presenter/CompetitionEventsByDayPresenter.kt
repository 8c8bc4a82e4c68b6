/*
 * Loads one day's program events of a competition on the given channels and passes each resulting
 * state to the view. The loader is a CompetitionDayEventsInteractor inside a CachedLoadInteractor,
 * wrapped by OfflineAwareInteractor. It is run as a task through runWhenViewAttached each time a
 * view attaches.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.contract.CompetitionEventsByDayContract
import com.talnemex.v3.interactors.CachedLoadInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.competitions.CompetitionDayEventsInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem

class CompetitionEventsByDayPresenter(
        private val day: Day,
        private val competitionId: String,
        private val channels: List<ShortChannelItem>
): MvpPresenter<CompetitionEventsByDayContract>() {
    private val dataState = OfflineAwareInteractor<List<ProgramEventItem>, RxUseCases, CachedLoadInteractor<List<ProgramEventItem>>> { CachedLoadInteractor(CompetitionDayEventsInteractor(day, competitionId, channels)) }

    //region Presenter

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(dataState.toTask { view?.showState(it) })
    }

    //endregion
}
