/*
 * Hosts the product description screen. It builds the view and gets a presenter through
 * MvpLifecycle under a fixed key, and the presenter is created from the ProductInfo passed as the
 * serializable "item" extra. It then attaches the view. A lifecycle observer detaches the view
 * when the activity is destroyed.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.features.products.ProductInfo
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.navigation.RouterImpl

class ProductDescriptionActivity : TvBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = ProductDescriptionView(ActivityLayoutProvider(this), this, router = RouterImpl(this, true))
        val lifecycle = MvpLifecycle.withActivityLifecycle<ProductDescriptionPresenter, ProductDescriptionView>(this, "presenterKey") {
            val productInfo = (intent?.getSerializableExtra("item") as? ProductInfo)
            // The non-null assertion throws if the extra is missing or is not a ProductInfo, so
            // every caller must supply it.
            ProductDescriptionPresenter(productInfo!!)
        }
        this.lifecycle.addObserver(object: LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.clearView()
                    // The observer unregisters itself after handling ON_DESTROY, so it acts only
                    // once.
                    this@ProductDescriptionActivity.lifecycle.removeObserver(this)
                }
            }
        })
        // The view is attached after the destroy observer is registered, so clearing on destroy is
        // already in place.
        lifecycle.setView(view)
    }
}
