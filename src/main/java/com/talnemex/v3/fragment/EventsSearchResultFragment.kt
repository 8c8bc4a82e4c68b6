/*
 * Search result page that takes its data from GetEventsSearchResultInteractor and inherits
 * everything else from SearchResultFragmentBase.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetEventsSearchResultInteractor

class EventsSearchResultFragment : SearchResultFragmentBase() {
    override fun getSearchDataSource() = GetEventsSearchResultInteractor()
}
