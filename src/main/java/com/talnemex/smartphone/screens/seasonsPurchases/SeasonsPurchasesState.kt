/*
 * Screen data: the toolbar title and the season rows passed to the list adapter.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

data class SeasonsPurchasesState(
    val title: String,
    val seasons: List<SeasonInfo>,
)
