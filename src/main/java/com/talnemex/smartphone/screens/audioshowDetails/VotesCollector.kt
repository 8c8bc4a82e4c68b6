package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.VoteItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Copies each emitted vote, possibly null, into the presenter's item and redraws; with no item
 * loaded the vote is dropped.
 */
internal class VotesCollector(private val presenter: AudioshowDetailsPresenter) : FlowCollector<VoteItem?> {
    override suspend fun emit(vote: VoteItem?) {
        presenter.item = presenter.item?.copy(vote = vote)
        presenter.updateView()
    }
}
