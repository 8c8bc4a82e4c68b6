/*
 * Hosts the products selection screen by pairing a presenter from
 * ProductsSelectionPresenter.forAdsDisable with a ProductsSelectionView built on the activity's
 * router and the fragment's dialog holder.
 */
package com.talnemex.smartphone.screens.productsSelection

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.RouterImpl

class ProductsSelectionFragment : MvpFragmentBase<ProductsSelectionPresenter, ProductsSelectionView>() {
    override fun createMvpPresenter() = ProductsSelectionPresenter.forAdsDisable()

    /**
     * fragmentManager!! throws if the fragment is not attached when its view is created.
     */
    override fun createView(inflater: LayoutProvider, activity: FragmentActivity) =
        ProductsSelectionView(RouterImpl(activity, false), inflater, fragmentManager!!, activity, ScreenDialogsHolder(activity, this))
}
