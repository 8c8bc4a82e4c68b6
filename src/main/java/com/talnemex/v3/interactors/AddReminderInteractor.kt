/*
 * Creates a reminder for a program event through the shared RemindersManager object. The result is
 * turned into a Completable, so callers only see completion or an error.
 */
package com.talnemex.v3.interactors

import com.talnemex.mvp.usecase.CompletableUseCase
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem

class AddReminderInteractor : CompletableUseCase<ProgramEventInfoItem> {

    private val remindersManager = RemindersManager

    override fun interact(params: ProgramEventInfoItem) = remindersManager.createReminder(params).toCompletable()
}
