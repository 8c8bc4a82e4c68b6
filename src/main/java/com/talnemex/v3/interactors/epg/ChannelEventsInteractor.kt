/*
 * Turns a channel's guide into one flat list of events. It loads the guide for the default period
 * through ChannelEpgInteractor and merges the day groups.
 */
package com.talnemex.v3.interactors.epg

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.ProgramEventItem
import rx.Single

class ChannelEventsInteractor : SingleUseCase<List<ProgramEventItem>, String> {

    private val epgInteractor = ChannelEpgInteractor()

    fun observeChannelEvents(id: String): Single<List<ProgramEventItem>> =
            epgInteractor.loadChannelEpg(id).map { it.flattenDistinctEvents() }

    /**
     * An event that crosses midnight sits in two day groups, so distinct drops the repeat. A null
     * list gives an empty list.
     */
    private fun List<DayEvents>?.flattenDistinctEvents() = this?.flatMap { it.events }?.distinct() ?: emptyList()

    override fun execute(id: String): Single<List<ProgramEventItem>> = observeChannelEvents(id)
}
