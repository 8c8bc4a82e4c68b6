/*
 * Picks the main page from the cached page list.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.PageItem
import rx.Single

class MainPageInteractor : SingleUseCase<PageItem, RxUseCases> {
    /**
     * The first Blocks page with isMain set wins, otherwise the first page; an empty list makes
     * first() throw, failing the Single.
     */
    override fun interact(params: RxUseCases): Single<PageItem> = ApiDefinedPagesCache.get()
            .map { pages -> pages.find { (it as? PageItem.Blocks)?.isMain ?: false } ?: pages.first() }
}
