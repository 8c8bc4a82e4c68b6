/*
 * Removes the reminder for a program event through the shared RemindersManager object. The result
 * is exposed as a Completable that reports only completion or failure.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem

class DeleteReminderInteractor : CompletableUseCase<ProgramEventInfoItem> {

    private val remindersManager = RemindersManager

    override fun interact(params: ProgramEventInfoItem) = remindersManager.removeReminder(params).toCompletable()
}
