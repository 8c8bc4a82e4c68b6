/*
 * Movies list with filters: gives FilterableListPresenter the restored or default ContentFilters,
 * the movies interactor and ContentType.MOVIES.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.presenter.FilterableListPresenter

class MoviesListFragment : FilterableListFragment() {
    override fun createPresenterWithFilters(predefinedFilters: ContentFilters)
            = FilterableListPresenter(predefinedFilters, GetMoviesInteractor(), ContentType.MOVIES)
}
