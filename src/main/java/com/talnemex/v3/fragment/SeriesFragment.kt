/*
 * Series list with filters: the base supplies predefined filters, and this builds the presenter
 * around them.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.series.GetSeriesInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.presenter.FilterableListPresenter

class SeriesFragment : FilterableListFragment() {
    override fun createPresenterWithFilters(predefinedFilters: ContentFilters): FilterableListPresenter {
        // Pairs the series interactor with the SERIES content type.
        return FilterableListPresenter(
            predefinedFilters,
            GetSeriesInteractor(),
            ContentType.SERIES
        )
    }
}
