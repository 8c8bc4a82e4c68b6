/*
 * Plugs GetChannelsSearchResultInteractor into the shared search base as its source of paged
 * results.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetChannelsSearchResultInteractor

class ChannelsSearchResultFragment : SearchResultFragmentBase() {
    private val interactor = GetChannelsSearchResultInteractor()

    override fun getSearchDataSource() = interactor
}
