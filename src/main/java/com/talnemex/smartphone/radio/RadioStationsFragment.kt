/*
 * Lists radio stations through the shared filterable list screen, starting from the predefined
 * filters it is given.
 */
package com.talnemex.smartphone.radio

import com.talnemex.v3.fragment.FilterableListFragment
import com.talnemex.v3.interactors.radio.GetRadioStationsInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.presenter.FilterableListPresenter

class RadioStationsFragment : FilterableListFragment() {
    override fun createPresenterWithFilters(predefinedFilters: ContentFilters): FilterableListPresenter {
        // Pairs the filters with a radio station interactor and the radio stations content type.
        return FilterableListPresenter(predefinedFilters, GetRadioStationsInteractor(), ContentType.RADIO_STATIONS)
    }
}
