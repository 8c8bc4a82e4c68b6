package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The "rate the app" card of the blocks page at its current step.
 */
data class ChannelItem(val state: VoteOfferState) : Identifiable {
    override val id: String
        get() = "vote_offer"
}
