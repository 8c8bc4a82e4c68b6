/*
 * Plugs GetAudioshowsSerachResultInteractor into the shared search base as the source of paged
 * results.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.GetAudioshowsSerachResultInteractor

class AudioshowsSearchResultFragment : SearchResultFragmentBase() {
    private val interactor = GetAudioshowsSerachResultInteractor()

    override fun getSearchDataSource() = interactor
}
