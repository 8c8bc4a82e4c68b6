/*
 * Search result page that takes its data from GetMoviesSearchResultInteractor and inherits
 * everything else from SearchResultFragmentBase.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetMoviesSearchResultInteractor

class MoviesSearchResultFragment : SearchResultFragmentBase() {
    override fun getSearchDataSource() = GetMoviesSearchResultInteractor()
}
