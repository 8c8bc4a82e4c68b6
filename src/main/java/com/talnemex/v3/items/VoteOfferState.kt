package com.talnemex.v3.items

/**
 * Steps of the "rate the app" offer: the question, the vote, then the feedback.
 */
enum class VoteOfferState {
    STATE_INIT,
    STATE_VOTE,
    STATE_FEEDBACK
}
