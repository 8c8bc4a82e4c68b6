package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.ContentDetails
import rx.Single

object ProgramInfoCache : LastLoadedItemCache<ContentDetails, String>() {
    /**
     * Loads the program by id and maps it into ContentDetails.
     */
    override fun loadItem(id: String): Single<ContentDetails> = Api()
        .programById2(id)
        .map(ContentDetails.Companion::fromDto)
}
