/*
 * Renders ProductsSelectionState onto an inflated layout: the toolbar texts, a diffing product
 * list, a loading indicator, and either a PIN prompt or an alert dialog. Row taps pass through
 * private handlers to the presenter, which may be unbound, and in that case the taps are dropped.
 * Each showState call reapplies every part of the state, so a later state fully replaces an
 * earlier one.
 */
package com.talnemex.smartphone.screens.productsSelection

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.features.pinCode.PinCodeValidationHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ProductViewHolder
import com.talnemex.widgets.AppCompatProgressBar

class ProductsSelectionView(
    override val router: Router,
    inflater: LayoutProvider,
    fragmentManager: FragmentManager,
    private val activity: Activity,
    private val dialogHolder: ScreenDialogsHolder,
) : MvpView<ProductsSelectionActions>(), ProductsSelectionContract {

    private val rootView = inflater.inflate(R.layout.products_selection_fragment)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
    private val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
    private val loadingIndicator = rootView.findViewById<AppCompatProgressBar>(R.id.loading_indicator)

    private val pinCodeHolder = PinCodeValidationHolder(fragmentManager, resources)
    /**
     * Binds ProductItem rows to R.layout.product, and hands each holder the two private tap
     * handlers.
     */
    private val adapter =
        DiffAdapter.create {
            register<ProductItem>(R.layout.product) {
                ProductViewHolder(it, ::onProductClick, ::onProductPayButtonClick)
            }
        }

    init {
        recyclerView.adapter = adapter
        // When a new state alters a row's contents, that row is rebound without the change
        // animation.
        recyclerView.disableChangeAnimations()

        // The toolbar's back arrow goes through the activity's normal back handling.
        toolbar.setNavigationOnClickListener { activity.onBackPressed() }
    }

    private fun onProductClick(product: ProductItem) {
        // presenter is nullable, so a tap made while no presenter is bound does nothing.
        presenter?.onProductClick(product)
    }

    private fun onProductPayButtonClick(product: ProductItem) {
        presenter?.onProductPayButtonClick(product)
    }

    override fun showState(state: ProductsSelectionState) {
        // The indicator shows for an empty list as well as a null one, so an empty product list
        // stays in the loading look.
        loadingIndicator.setVisible(state.products.isNullOrEmpty())
        toolbar.title = state.title
        toolbar.subtitle = state.subtitle
        adapter.setItems(state.products ?: emptyList())

        // The two overlay checks are independent. A PinOverlay dismisses any dialog, a
        // DialogOverlay clears the PIN prompt, and null clears both.
        when (val overlay = state.overlay) {
            is ProductsSelectionOverlay.PinOverlay -> pinCodeHolder.setState(overlay.state)
            else -> pinCodeHolder.setState(null)
        }

        when (val overlay = state.overlay) {
            is ProductsSelectionOverlay.DialogOverlay -> dialogHolder.showAlertByState(overlay.state)
            else -> dialogHolder.dismissCurrent()
        }
    }

    override fun finish() {
        // Closes the hosting activity, not only this screen's fragment.
        activity.finishSafely()
    }
}
