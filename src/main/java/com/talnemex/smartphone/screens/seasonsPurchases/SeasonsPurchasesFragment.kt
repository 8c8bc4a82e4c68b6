/*
 * Hosts the seasons purchase screen: the presenter gets the season list from the fragment
 * arguments, and the view gets the layout provider and a router bound to the hosting activity.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.navigation.ListWrapper
import com.talnemex.v3.navigation.RouterImpl

class SeasonsPurchasesFragment : MvpFragmentBase<SeasonsPurchasesPresenter, SeasonsPurchasesView>() {
    /**
     * The "seasons" argument must hold a ListWrapper, or the !! throws.
     */
    override fun createMvpPresenter(): SeasonsPurchasesPresenter =
        SeasonsPurchasesPresenter(
            (arguments?.getSerializable("seasons")
                    as? ListWrapper<@JvmSuppressWildcards ContentToPurchase.Season>)
                ?.items!!
        )

    override fun createView(inflater: LayoutProvider, activity: FragmentActivity) =
        SeasonsPurchasesView(inflater, RouterImpl(activity), activity)
}
