/*
 * Builds the line describing what one channel is showing now. Channel details come from
 * ChannelsDetailsCache, then the current moment from Ntp is used to look up the channel's event
 * through EventsManager. The block title, the details and the event, which may be null, are packed
 * into a CurrentProgramLineItem.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import rx.Observable
import rx.Single
import java.util.Date

class CurrentProgramInteractor : SingleUseCase<CurrentProgramLineItem, CurrentProgramInteractor.Params> {

    data class Params(val channelId: String,
                      val blockTitle: String)

    /**
     * Clock used to pick the event; its currentTime is read once per interact call, after the
     * channel details arrive.
     */
    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.get())

    /**
     * first() takes only the first emitted event lookup and ends the stream, which lets it become
     * a Single; a stream that completed without emitting would make toSingle fail.
     */
    override fun interact(params: Params): Single<CurrentProgramLineItem> =
            ChannelsDetailsCache.getDetails(params.channelId)
                    .flatMap { channelItem ->
                        loadEvent(channelItem.id, Date(ntp.currentTime))
                                .map { event -> toCurrentProgramLineItem(params, channelItem, event) }
                                .first()
                                .toSingle()
                    }


    private fun loadEvent(channelId: String, date: Date): Observable<RawEventItem?> =
            EventsManager.observeAndFetchEventsByTime(listOf(channelId), date)
                    .map { map ->
                        extractEvent(channelId, map)
                    }

    /**
     * Returns null when the channel is absent from the map or its EpgInfo is not WithEvent, so a
     * channel with no current event still yields a line item.
     */
    private fun extractEvent(channelId: String, map: Map<String, EpgInfo>): RawEventItem? = when (val epgInfo = map[channelId]) {
        is EpgInfo.WithEvent -> epgInfo.event
        else -> null
    }

    private fun toCurrentProgramLineItem(params: Params,
                                         channelItem: ChannelDetailsItem,
                                         eventItem: RawEventItem?) =
            CurrentProgramLineItem(params.blockTitle, channelItem, eventItem)

}
