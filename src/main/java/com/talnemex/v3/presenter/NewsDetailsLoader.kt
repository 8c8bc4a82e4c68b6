package com.talnemex.v3.presenter

import com.talnemex.cache.LastLoadedNewsDetailsCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.NewsDetailsItem
import rx.Observable

class NewsDetailsLoader : SingleUseCase<MayOfflineOrLoading<NewsDetailsItem>, String> {

    /**
     * Emits a loading item first, then the cached news details wrapped as content.
     */
    override fun execute(params: String): Observable<MayOfflineOrLoading<NewsDetailsItem>> =
            LastLoadedNewsDetailsCache.get(params).map { MayOfflineOrLoading.content(it) }.toObservable()
                    .startWith(MayOfflineOrLoading.loading())
}
