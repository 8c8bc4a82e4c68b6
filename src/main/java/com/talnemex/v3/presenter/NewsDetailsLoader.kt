/*
 * Turns a cache lookup into a screen-state stream: loading is always emitted first through
 * startWith, then any details cached under the params key are wrapped as content.
 */
package com.talnemex.v3.presenter

import com.talnemex.cache.NewsDetailsCache as LastLoadedNewsDetailsCache
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.NewsDetailsItem
import rx.Observable

class NewsDetailsLoader : ObservableUseCase<ContentState<NewsDetailsItem>, String> {

    override fun execute(params: String): Observable<ContentState<NewsDetailsItem>> =
            LastLoadedNewsDetailsCache.get(params).map { ContentState.content(it) }.toObservable()
                    .startWith(ContentState.loading())
}
