/*
 * Hosts the product-details screen in an activity. It builds a presenter factory from the intent
 * extras and a view from activity-scoped helpers. It joins the two through MvpLifecycle,
 * registering a destroy observer before attaching the view.
 */
package com.talnemex.smartphone.screens.productDetails

import android.os.Bundle
import com.talnemex.activity.TvBaseActivity
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.products.ProductInfoLoader
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.RouterImpl

class ProductDetailsActivity : TvBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory is only handed to MvpLifecycle here. A featured product in the extras takes
        // precedence over the plain id, and close_on_payment defaults to true. If neither the
        // product nor the id is present, the !! operators throw a NullPointerException.
        val presenterFactory = {
            val featuredProduct = intent?.getSerializableExtra("featured_product") as? FeaturedProductItem
            val closeOnPayment = intent?.getBooleanExtra("close_on_payment", true) ?: true
            val productId = intent.getStringExtra("id")
            ProductDetailsPresenter(
                (featuredProduct?.id ?: productId)!!,
                featuredProduct?.let { ProductInfoLoader(it) }
                    ?: productId?.let { ProductInfoLoader(it) }!!,
                null,
                closeOnPayment,
                true
            )
        }

        val activity = this
        val view = ProductDetailsView(
            router = RouterImpl(activity),
            inflater = ActivityLayoutProvider(activity),
            activity = activity,
            dialogHolder = ScreenDialogsHolder(context = activity, lifecycleOwner = activity),
            fragmentManager = activity.supportFragmentManager
        )

        // The presenter is stored under the key "presenterKey". The returned MvpLifecycle is then
        // watched for destroy and given the view.
        val addLifecycleObserver = MvpLifecycle.withActivityLifecycle<ProductDetailsPresenter, ProductDetailsView>(
            activity = activity,
            key = "presenterKey",
            createPresenter = presenterFactory
        )
        // The presenter is created first, then the destroy observer is registered, then the view is attached.
        activity.lifecycle.addObserver(
            MvpLifecycleObserver(
                lifecycle = addLifecycleObserver,
                activity = activity
            )
        )
        addLifecycleObserver.setView(view)
    }
}
