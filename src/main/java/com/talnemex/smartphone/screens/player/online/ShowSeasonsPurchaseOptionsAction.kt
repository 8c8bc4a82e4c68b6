/*
 * A view action that clears the presenter's resume flag, then shows purchase options for the given
 * seasons of a series.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase

internal class ShowSeasonsPurchaseOptionsAction(
        private val presenter: OnlinePlayerScreenPresenter,
        private val series: ContentToPurchase,
        private val seasons: List<ContentToPurchase.Season>
) : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        presenter.shouldResume = false
        view.navigation.showSeasonsPurchaseOptions(series, seasons)
    }
}
