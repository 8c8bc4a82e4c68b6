/*
 * The shared base for screens that list one product's items. The product comes from the launching
 * intent, and each subclass supplies a chunk-loading interactor. The presenter starts loading with
 * the product's id as soon as it is created. The view is a flat recycler with a load indicator and
 * an empty-state text, and it navigates through a RouterImpl.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.params.ProductItemsParams
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.view.ItemsListView

abstract class ProductItemsActivityBase : MvpActivity<ItemsListPresenter, ItemsListView>() {
    /**
     * Must be ready when createPresenter runs; subclasses set it as an initialised property.
     */
    protected abstract val interactor: ChunkLoadInteractor<ProductItemsParams, *>

    private val product by lazy {
        // Read once, on first use: the product of the ContentByProductSegment the router puts in "item".
        (intent.getSerializableExtra("item") as ContentByProductSegment).product
    }

    override fun createPresenter(): ItemsListPresenter = ItemsListPresenter()
        .apply {
            // loadItems needs a concrete result type, so the star-projected interactor is cast to
            // one with Any results. The cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            loadItems(interactor as ChunkLoadInteractor<ProductItemsParams, Any>, ProductItemsParams(product.id))
        }

    override fun createView(): ItemsListView = with(this) {
        setContentView(LayoutIds.activity_flat_items_recycler)
        ItemsListView(
            findViewById(ResourceIds.items_recycler_view),
            findViewById(ResourceIds.load_indicator),
            findViewById(ResourceIds.txt_empty),
            RouterImpl(this@ProductItemsActivityBase, true)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the lazily read product, so the intent extra is parsed only once.
        setTitle(product.name)
    }
}
