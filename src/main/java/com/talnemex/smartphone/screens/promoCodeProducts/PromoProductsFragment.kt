/*
 * Builds the promo-products screen. It pairs a presenter, created from the PromoCodeItem stored
 * under the "promo_description" argument, with a PromoProductsPageView that gets a RouterImpl tied
 * to the hosting activity.
 */
package com.talnemex.smartphone.screens.promoCodeProducts

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.PromoProductsPagePresenter

class PromoProductsFragment : MvpFragmentBase<PromoProductsPagePresenter, PromoProductsPageView>() {
    override fun createMvpPresenter(): PromoProductsPagePresenter {
        val codeItem = arguments?.getSerializable("promo_description") as? PromoCodeItem
        // If the argument is missing or of another type, the safe cast yields null and the !!
        // throws NullPointerException when the presenter is created.
        return PromoProductsPagePresenter(codeItem!!)
    }

    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): PromoProductsPageView {
        val router = RouterImpl(activity)
        return PromoProductsPageView(inflater, router, activity)
    }
}
