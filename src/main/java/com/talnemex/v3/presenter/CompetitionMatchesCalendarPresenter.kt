/*
 * Shows a competition's matches grouped by day and turns reminders on or off when an event is
 * clicked. Matches come from CompetitionMatchesInteractor wrapped by OfflineAwareInteractor, which
 * is run on view attach with each state forwarded to showState. Clicks start reminder add or
 * delete tasks, and the view is not told of the result here.
 */
package com.talnemex.v3.presenter

import com.talnemex.v3.contract.MatchesCalendarCallback
import com.talnemex.v3.contract.MatchesCalendarContract
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.matches.CompetitionMatchesInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem

class CompetitionMatchesCalendarPresenter(competitionId: String) : MvpPresenter<MatchesCalendarContract>(), MatchesCalendarCallback {

    private val matchesState = OfflineAwareInteractor<List<Pair<Day, List<MatchInfoItem>>>, RxUseCases, CompetitionMatchesInteractor> { CompetitionMatchesInteractor(competitionId) }

    private val subscribeInteractor = AddReminderInteractor()
    private val unsubscribeInteractor = DeleteReminderInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(matchesState.toTask { view?.showState(it) })
    }

    //region MatchesCalendarCallback

    override fun onEventClick(event: ProgramEventInfoItem) {
        // FUTURE adds a reminder and FUTURE_WITH_REMINDER deletes it. These run through
        // runWhenAlive, not runWhenViewAttached as loading does. Any other type is ignored.
        when (event.type) {
            EventType.FUTURE -> runWhenAlive(subscribeInteractor.toTask(event))
            EventType.FUTURE_WITH_REMINDER -> runWhenAlive(unsubscribeInteractor.toTask(event))
            else -> {} // Nothing to do
        }
    }

    //endregion
}
