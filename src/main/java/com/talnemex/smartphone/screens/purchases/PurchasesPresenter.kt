/*
 * Loads the user's purchases page by page and passes each list state to the attached view. A
 * PagedItemsLoader over GetPurchasesListInteractor feeds an OfflineFallbackInteractor whose
 * initial state is ItemsListState.withLoading(). On each view attach, its output is turned into a
 * task that renders every result. Retry asks the loader for the next chunk, and selecting a
 * purchase routes to its content details.
 */
package com.talnemex.smartphone.screens.purchases

import com.talnemex.features.purchases.GetPurchasesListInteractor
import com.talnemex.features.purchases.Purchase
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.offline.OfflineFallbackInteractor
import com.talnemex.v3.items.params.PaginationParams
import app.items.chunks.ItemsListState
import app.items.requests.PagedItemsLoader

class PurchasesPresenter :
    MvpPresenter<PurchasesViewContract>(), PurchasesPresenter2 {
    private val paginatedList = PagedItemsLoader(GetPurchasesListInteractor, PaginationParams())
    private val itemsTask = OfflineFallbackInteractor(paginatedList, ItemsListState.withLoading())

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(itemsTask.toTask {
            withView {
                render(it)
            }
        })
    }

    override fun onRetryClick() {
        // Retry does not restart from the first page. It calls requestNextChunk on the same loader
        // that itemsTask wraps.
        paginatedList.requestNextChunk()
    }

    override fun onPurchaseSelected(item: Purchase) {
        // The content is read before entering withView, so the block captures only this content.
        val content = item.content
        withView {
            router.showContentDetails(content.contentIdentity, content)
        }
    }
}
