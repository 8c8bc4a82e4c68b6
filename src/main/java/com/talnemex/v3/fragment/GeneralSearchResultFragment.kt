/*
 * Supplies the general search interactor as the data source for the shared search-result screen.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetSearchResultsInteractor

class GeneralSearchResultFragment : SearchResultFragmentBase() {
    private val searchInteractor = GetSearchResultsInteractor()

    override fun getSearchDataSource() = searchInteractor
}
