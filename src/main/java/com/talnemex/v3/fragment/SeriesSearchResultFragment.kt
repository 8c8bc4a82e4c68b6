/*
 * Supplies the series-specific search interactor as the data source for the shared search-result
 * screen.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetSeriesSearchResultInteractor

class SeriesSearchResultFragment : SearchResultFragmentBase() {
    private val searchInteractor = GetSeriesSearchResultInteractor()

    override fun getSearchDataSource() = searchInteractor
}
