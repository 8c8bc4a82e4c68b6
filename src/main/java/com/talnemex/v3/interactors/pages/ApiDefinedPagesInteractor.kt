/*
 * Exposes the cached page list as an Observable that emits the list once and completes; the params
 * are not used.
 */
package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.PageItem

class ApiDefinedPagesInteractor : ObservableUseCase<List<PageItem>, RxUseCases> {
    override fun interact(params: RxUseCases) = ApiDefinedPagesCache.get().toObservable()
}
