/*
 * Loads the content segments for one product and pushes a combined state to the view. Loading
 * starts in init and runs once the device is online. Each time the segments arrive or a view
 * attaches, updateView rebuilds the state from the product info and whatever segments are loaded
 * so far.
 */
package com.talnemex.smartphone.screens.productDetails.description

import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.products.ProductInfo
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.interactors.products.GetProductContentInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.NamedItem

class ProductDescriptionPresenter(private val productInfo: ProductInfo) : MvpPresenter<ProductDescriptionView>() {
    /**
     * This stays null until loading completes, and updateView treats null as an empty list, so the
     * view first shows only the description.
     */
    private var segments: List<ContentByProductSegment>? = null
    private val interactor = GetProductContentInteractor()

    init {
        launchWhenAlive {
            OfflineHandler.runWhenOnline {
                // The request is keyed by the product id and its description name, and only the
                // result's items are kept.
                segments = interactor.interact(NamedItem(productInfo.id, productInfo.description.name)).await().items
                updateView()
            }
        }
    }

    private fun updateView() {
        withView {
            showState(
                ProductDescriptionView.State(
                    description = productInfo.description,
                    banner = productInfo.banner,
                    content = segments.orEmpty()
                )
            )
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        updateView()
    }

}
