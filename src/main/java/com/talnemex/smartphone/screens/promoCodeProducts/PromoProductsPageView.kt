/*
 * Renders a promo code and the products it applies to. The presenter calls showPromoCodeProducts
 * with a ContentState, and the view toggles a progress bar, fills in the code and a description,
 * and binds the products into a RecyclerView through an ItemListAdapter. The layout is inflated
 * and its widgets looked up once at construction, then reused on every render. Tapping a product
 * opens the purchase flow through the router with the same promo code, and the toolbar's
 * navigation icon forwards to the activity's back handling.
 */
package com.talnemex.smartphone.screens.promoCodeProducts

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.kotlin.extensions.view.inflate
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.ItemListAdapter
import com.talnemex.v3.contract.PromoProductsPageContract
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.PromoProductsPagePresenter
import com.talnemex.widgets.BaseImageView

class PromoProductsPageView(
    inflater: LayoutProvider,
    private val router: Router,
    private val activity: Activity
) : MvpView<PromoProductsPagePresenter>(),
    PromoProductsPageContract {
    private val rootView = inflater.inflate(LayoutIds.promoProductsPage)
    private val progressBar = rootView.findViewById<View>(ResourceIds.progress)
    private val codeView = rootView.findViewById<TextView>(ResourceIds.code)
    private val descriptionView = rootView.findViewById<TextView>(ResourceIds.description)
    private val productsList = rootView.findViewById<RecyclerView>(ResourceIds.productsList)

    init {
        // A RecyclerView lays out nothing without a layout manager, so it is set once here, before
        // any adapter is attached.
        productsList.layoutManager = LinearLayoutManager(productsList.context)
        rootView.findViewById<Toolbar>(ResourceIds.toolbar)
            .setNavigationOnClickListener { activity.onBackPressed() }
    }

    override fun showPromoCodeProducts(
        promoCode: PromoCodeItem,
        products: ContentState<List<ProductItem>>
    ) {
        // Only Loading shows the progress bar. Any state that is neither Loading nor Content hides
        // it and shows the description, but leaves the description text and the list as they were.
        val isLoading = products is ContentState.Loading
        progressBar.setVisible(isLoading)
        descriptionView.setVisible(!isLoading)
        codeView.text = promoCode.code
        if (products is ContentState.Content) {
            // An empty product list hides the RecyclerView and shows the empty message instead.
            // List visibility is not touched while loading.
            productsList.setVisible(products.content.isNotEmpty())
            if (products.content.isEmpty()) {
                descriptionView.text = resources.getString(StringIds.promoProductsEmpty)
            } else {
                // The description wording depends on the promo type. Any other type yields an
                // empty string, so the description stays visible but blank. A free-access promo
                // with a null period formats with an empty string.
                val text = when (promoCode.type) {
                    PromoCodeItem.PromoItemType.DISCOUNT_PROMO ->
                        resources.getString(StringIds.promoProductsDiscount, promoCode.discount.toString())

                    PromoCodeItem.PromoItemType.FREE_ACCESS_PROMO ->
                        resources.getString(StringIds.promoProductsFree, promoCode.period?.formatted ?: "")

                    else -> ""
                }
                descriptionView.text = text
                showProducts(products.content, promoCode)
            }
        }
    }

    private fun showProducts(list: List<ProductItem>, promo: PromoCodeItem) {
        // Each Content render replaces the adapter with a new one built from the full list rather
        // than updating the existing one.
        productsList.adapter = ItemListAdapter(
            list,
            {
                // The first lambda creates row views. The strike-through flag is set only at
                // creation because paint flags stay on a view when it is rebound to another item.
                it.inflate(LayoutIds.promoProductItem).apply {
                    findViewById<TextView>(ResourceIds.oldPrice).run {
                        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }
            },
            { view, item ->
                view.findViewById<TextView>(ResourceIds.name).text = item.name
                view.findViewById<BaseImageView>(ResourceIds.icon).setImageSource(item.image)
                // Both prices are cleared before binding, so a recycled row never keeps prices
                // from an earlier item when this item has no subscription plan.
                view.findViewById<TextView>(ResourceIds.price).text = null
                view.findViewById<TextView>(ResourceIds.oldPrice).text = null
                // Only the first subscription plan is priced. Its oldText goes through
                // setTextOrGone rather than being assigned directly.
                item.plans.subscriptions.firstOrNull()?.let { plan ->
                    val formatted = plan.price.format(resources)
                    view.findViewById<TextView>(ResourceIds.price).text = formatted.text
                    view.findViewById<TextView>(ResourceIds.oldPrice).setTextOrGone(formatted.oldText)
                }
                view.setOnClickListener {
                    router.showProductPurchaseFlow(item.id, promo, false)
                }
            }
        )
    }
}
