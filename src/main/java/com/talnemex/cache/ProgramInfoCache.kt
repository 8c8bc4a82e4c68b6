package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.ProgramInfoItem
import rx.Single

object ProgramInfoCache : LastLoadedItemCache<ProgramInfoItem, String>() {
    /**
     * Loads the program by id and maps it into ProgramInfoItem.
     */
    override fun loadItem(id: String): Single<ProgramInfoItem> = Api()
        .programDetails(id)
        .map(ProgramInfoItem.Factory::fromDto)
}
