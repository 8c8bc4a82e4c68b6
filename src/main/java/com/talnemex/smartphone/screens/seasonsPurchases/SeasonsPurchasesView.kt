/*
 * Builds the seasons purchase screen from its layout: a toolbar whose back arrow finishes the
 * activity, a loading indicator, and a RecyclerView whose DiffAdapter shows each SeasonInfo
 * through SeasonViewHolder. Row button clicks go to the attached presenter as subscribe, purchase
 * or rent calls. State arrives through setClickListener, which hides the indicator and fills the
 * toolbar and the list.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.core.finishSafely
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.Router

class SeasonsPurchasesView(
    inflater: LayoutProvider,
    override val router: Router,
    activity: Activity
  ) : MvpView<SeasonsPurchasesActions>(), SeasonsPurchasesHost {
    private val rootView: View = inflater.inflate(LayoutIds.screen_seasons_purchases)
    private val list: RecyclerView = rootView.findViewById(ResourceIds.list)
    private val toolbar: Toolbar = rootView.findViewById(ResourceIds.toolbar)
    private val adapter: DiffAdapter = DiffAdapter.create(
        {
            // Each SeasonInfo item gets the item_season_purchase layout and a SeasonViewHolder
            // wired to this view's three click handlers.
            register<SeasonInfo, SeasonViewHolder>(
                SeasonInfo::class.java,
                LayoutIds.item_season_purchase,
                this.maxRecycledViewsCount,
                false,
                { view -> SeasonViewHolder(view, { onSubscriptionClick(it) }, { onPurchaseClick(it) }, { onRentClick(it) }) },
                null
            )
        }
    )
    private val loadingIndicator: ProgressBar = rootView.findViewById(ResourceIds.loading_indicator)

    init {
        list.layoutManager = LinearLayoutManager(activity)
        list.setAdapter(adapter)
        // Change animations are off, so rebinding a row after its payment state changes does not
        // run RecyclerView's change animation.
        list.disableChangeAnimations()
        toolbar.setNavigationOnClickListener { onBackClicked(activity, it) }
    }

    private fun onBackClicked(activity: Activity, view: View?) {
        activity.finishSafely()
    }

    private fun onSubscriptionClick(season: SeasonInfo) {
        // With no presenter attached, the click is dropped.
        presenter?.subscribe(season)
    }

    private fun onPurchaseClick(season: SeasonInfo) {
        presenter?.purchase(season)
    }

    private fun onRentClick(season: SeasonInfo) {
        presenter?.rent(season)
    }

    override fun setClickListener(state: SeasonsPurchasesState) {
        // The indicator stays visible until the first state arrives; the subtitle is a fixed
        // string whatever the state holds.
        loadingIndicator.setVisible(false)
        toolbar.title = state.title
        toolbar.subtitle = resources.getString(StringIds.seasons_purchases_subtitle)
        adapter.setItems(state.seasons)
    }
}
