/*
 * Drives the page's view through loading, empty and content states. On attach it shows loading,
 * then either shows empty when offline mode isn't supported or streams product lists into the
 * view.
 */
package com.talnemex.smartphone.screens.featuredProducts

import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.featuredProducts.GetAllFeaturedProducts
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.ContentState
import kotlinx.coroutines.flow.collect

class FeaturedProductsPagePresenter : MvpPresenter<FeaturedProductsPageView>() {

    private val source = GetAllFeaturedProducts()

    private fun updateView(state: ContentState<List<FeaturedProductItem>>) = withView {
        showState(state)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Loading is shown first so the spinner appears before any result arrives.
        updateView(ContentState.loading())

        launchWhenViewAttached {
            OfflineHandler.handle(
                onOfflineModeNotSupported = {
                    updateView(ContentState.empty())
                },
                normalLogic = {
                    source.interact(RxUseCases()).toFlow().collect {
                        // Each emitted list is pushed to the view as a new content state.
                        updateView(ContentState.content(it))
                    }
                }
            )
        }
    }
}
