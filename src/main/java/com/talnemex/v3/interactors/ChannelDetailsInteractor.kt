/*
 * Loads channel details by channel id, using a private cache held by each interactor instance. It
 * also uses the shared ChannelsDetailsCache object. Details fetched through
 * ChannelsDetailsCache.getDetails are written into the private cache before being emitted. Later
 * interact calls on the same instance with that id then return from the first check, without a
 * Loading event.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.cache.LastLoadedItemCache
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.items.ChannelDetailsItem
import rx.Observable

/**
 * Emits the last loaded channel details if cached, otherwise the details cached by
 * ChannelsDetailsCache, otherwise a loading item followed by the freshly loaded details.
 */
class ChannelDetailsInteractor : ObservableUseCase<ChannelDetailsInteractor.ChannelDetailsResult<ChannelDetailsItem>, String> {

    /**
     * Only Loaded carries data. Loading is emitted alone, before a fetch starts.
     */
    sealed class ChannelDetailsResult<out T> {
        class Loaded<T>(val item: T) : ChannelDetailsResult<T>()
        class Loading<T> : ChannelDetailsResult<T>()
    }

    /**
     * Its loadItem calls the API for the given id and converts the DTO to a ChannelDetailsItem.
     */
    class ChannelDetailsLoader : LastLoadedItemCache<ChannelDetailsItem, String>() {

        private fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsItem.fromDto(dto)

        /**
         * A new Api instance is created for each load.
         */
        override fun loadItem(params: String) = Api().channelDetails(params).map { fromDto(it) }
    }

    /**
     * This cache belongs to this interactor instance, so separate instances do not share entries.
     */
    private val detailsCache = ChannelDetailsLoader()

    override fun interact(params: String): Observable<ChannelDetailsResult<ChannelDetailsItem>> {
        // Both cache hits emit a single Loaded item. Only the final fetch path starts with
        // Loading.
        return detailsCache.getIfCached(params)?.map<ChannelDetailsResult<ChannelDetailsItem>> { ChannelDetailsResult.Loaded(it) }?.toObservable()
            ?: ChannelsDetailsCache.getCachedDetails(params)?.map<ChannelDetailsResult<ChannelDetailsItem>> { ChannelDetailsResult.Loaded(it) }?.toObservable()
            ?: ChannelsDetailsCache.getDetails(params)
                .map { details ->
                    detailsCache.put(params, details)
                    // The fetched details pass through unchanged after being stored under params.
                    details
                }
                .map<ChannelDetailsResult<ChannelDetailsItem>> { ChannelDetailsResult.Loaded(it) }
                .toObservable()
                .startWith(ChannelDetailsResult.Loading())
    }
}
