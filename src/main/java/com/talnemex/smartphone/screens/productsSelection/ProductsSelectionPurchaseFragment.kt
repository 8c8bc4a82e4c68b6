/*
 * Hosts the same products selection screen for one purchasable item, with a presenter from
 * ProductsSelectionPresenter.forContent and the same view wiring as ProductsSelectionFragment.
 */
package com.talnemex.smartphone.screens.productsSelection

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.navigation.RouterImpl

class ProductsSelectionPurchaseFragment :
    MvpFragmentBase<ProductsSelectionPresenter, ProductsSelectionView>() {

    /**
     * The "item" argument must be a ContentToPurchase. If it is missing or has another type, as?
     * yields null and !! throws, so this fragment cannot start without it.
     */
    override fun createMvpPresenter(): ProductsSelectionPresenter = ProductsSelectionPresenter.forContent(
        (arguments?.getSerializable("item") as? ContentToPurchase)!!
    )

    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): ProductsSelectionView {
        return ProductsSelectionView(RouterImpl(activity, false), inflater, fragmentManager!!, activity, ScreenDialogsHolder(activity, this))
    }

}
