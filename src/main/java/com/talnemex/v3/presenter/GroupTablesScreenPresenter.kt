/*
 * Shows the group tables of one competition stage and handles reminder actions on its events. The
 * table state is streamed through an offline-aware interactor only while a view is attached. A
 * preselected stage id, if given, is applied to the view on every attach. Clicking a future event
 * adds a reminder, and clicking one that already has a reminder deletes it.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.GroupTablesPresenter
import com.talnemex.v3.contract.GroupTablesView
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.competitions.GroupTablesInteractor
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem

class GroupTablesScreenPresenter(
    competitionId: String,
    stageId: String,
    private var selectedStageId: String?
) : MvpPresenter<GroupTablesView>(), GroupTablesPresenter {

    /**
     * The lambda captures competitionId and stageId, so OfflineAwareInteractor decides when the
     * GroupTablesInteractor is created.
     */
    private val observeStateInteractor = OfflineAwareInteractor {
        GroupTablesInteractor(
            competitionId = competitionId,
            stageId = stageId
        )
    }

    private val futureEventInteractor = AddReminderInteractor()
    private val reminderEventInteractor = DeleteReminderInteractor()

    /**
     * Only the two future event types act; all other types are ignored. Reminder tasks use
     * runWhenAlive, while the state stream uses runWhenViewAttached.
     */
    override fun onEventClicked(event: ProgramEventInfoItem) {
        when (event.type) {
            EventType.FUTURE -> {
                runWhenAlive(futureEventInteractor.toTask(event))
            }
            EventType.FUTURE_WITH_REMINDER -> {
                runWhenAlive(
                    reminderEventInteractor.toTask(
                        event
                    )
                )
            }
            else -> {
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // selectedStageId is never cleared, so the same table id is set again on every reattach.
        selectedStageId?.let { view?.setTableId(it) }
        runWhenViewAttached(observeStateInteractor.toTask(onNext = { view?.showState(it) }))
    }
}
