/*
 * Delegates loading to a GetChannelsInteractor with the same params and wraps each resulting
 * ShortChannelItem in an OnAirChannelItem, so paging works exactly as in that interactor.
 */
package com.talnemex.v3.interactors.channels

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ChannelsParams

class GetOnAirChannelsInteractor: ChunkLoadInteractor<ChannelsParams, OnAirChannelItem> {

    /**
     * Has no fields of its own, so one instance can serve every call.
     */
    private val channelsInteractor =
            GetChannelsInteractor()

    private fun ItemsChunk<ChannelsParams, ShortChannelItem>.toOnAirChannels() =
            map { OnAirChannelItem(it) }

    override fun interact(params: ChannelsParams) =
            channelsInteractor.interact(params).map { it.toOnAirChannels() }

}
