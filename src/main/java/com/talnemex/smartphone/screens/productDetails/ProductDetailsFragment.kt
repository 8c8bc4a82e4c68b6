/*
 * Hosts the product-details screen in a fragment. It builds the presenter from the arguments and
 * the view with dialogs scoped to this fragment. It answers Validatable by asking the presenter to
 * handle the back press.
 */
package com.talnemex.smartphone.screens.productDetails

import androidx.fragment.app.FragmentActivity
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.products.ProductInfoLoader
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.utils.Validatable

class ProductDetailsFragment :
    MvpFragmentBase<ProductDetailsPresenter, ProductDetailsView>(), Validatable {
    override fun createMvpPresenter(): ProductDetailsPresenter {
        val promoCode = arguments?.getSerializable("promo_description") as? PromoCodeItem
        val featuredProduct = arguments?.getSerializable("featured_product") as? FeaturedProductItem
        val closeOnPayment = arguments?.getBoolean("close_on_payment", true) ?: true
        val productId = arguments?.getString("id")

        // Unlike the activity, this also passes the promo code to the presenter, and to the loader
        // when only an id is given. A featured product still takes precedence, and if both it and
        // the id are missing, the !! throws.
        return ProductDetailsPresenter(
            (featuredProduct?.id ?: productId)!!,
            featuredProduct?.let { ProductInfoLoader(it) }
                ?: productId?.let { ProductInfoLoader(it, promoCode) }!!,
            promoCode,
            closeOnPayment,
            true
        )
    }

    /**
     * Dialogs follow this fragment's lifecycle rather than the activity's; fragmentManager!!
     * throws if the manager is null.
     */
    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): ProductDetailsView {
        return ProductDetailsView(
            router = RouterImpl(activity),
            inflater = inflater,
            activity = activity,
            dialogHolder = ScreenDialogsHolder(
                context = activity,
                lifecycleOwner = this
            ),
            fragmentManager = fragmentManager!!
        )
    }

    override val isValid: Boolean get() {
        // Before a presenter exists, the result is false.
        return presenter?.handleBackPressed() ?: false
    }
}
