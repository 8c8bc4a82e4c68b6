package com.talnemex.v3.contract

import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.VoteOfferState

/** What a page of blocks reports to its presenter. */
interface BlocksPageActions {
    fun stopObserving()
    fun onEndReached()
    fun onEvent(event: ProgramEventInfoItem)
    fun onVoteOfferClosed(state: VoteOfferState)
    fun onVoteOffer(state: VoteOfferState)
}
