package com.talnemex.v3.interactors

import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.UseCase
import com.talnemex.v3.items.MayOfflineOrLoading
import rx.Observable

class CachedLoadInteractor<TItem>(
    private val loadStateInteractor: ObservableUseCase<TItem, in RxUseCases>,
    private val initialItem: TItem? = null
) : UseCase<MayOfflineOrLoading<TItem>, RxUseCases> {

    private val loadingState = MayOfflineOrLoading.Loading<TItem>()

    private var loaded: MayOfflineOrLoading<TItem>? = initialItem?.let { MayOfflineOrLoading.Content(it) }

    private fun storeLoaded(it: TItem) = MayOfflineOrLoading.Content(it).also { content ->
        loaded = content
    }

    /**
     * Once content exists (loaded or initialItem), it is re-emitted with no Loading state and no
     * reload. Otherwise Loading comes first, then Content.
     */
    override fun interact(params: RxUseCases) = loaded?.let { Observable.just(it) }
        ?: loadStateInteractor.interact(params)
            .toObservable()
            .map<MayOfflineOrLoading<TItem>> { storeLoaded(it) }
            .startWith(loadingState)
}
