/*
 * Lists the three offer actions that the view forwards to its presenter for a chosen season.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

interface SeasonsPurchasesActions {
    fun subscribe(seasonInfo: SeasonInfo)
    fun purchase(seasonInfo: SeasonInfo)
    fun rent(seasonInfo: SeasonInfo)
}
