/*
 * Supplies a channel's program events by handing each load, keyed by channel id, to one shared
 * ChannelEventsInteractor.
 */
package com.talnemex.cache

import com.talnemex.v3.interactors.epg.ChannelEventsInteractor
import com.talnemex.v3.items.ProgramEventItem

object ChannelProgramsCache : LastLoadedItemCache<List<ProgramEventItem>, String>() {
    private val channelInteractor = ChannelEventsInteractor()

    override fun loadItem(channelId: String) = channelInteractor.observeChannelEvents(channelId)
}
