/*
 * Drives a two-step vote offer and exposes it as a stream of ChannelItems. showOffer emits the
 * first step, and the first answer moves to either a vote or a feedback step. The second answer
 * clears the persisted flag, marks the vote shown and emits null, which removes the item. Whether
 * the offer is pending survives restarts through a stored boolean.
 */
package com.talnemex.utils

import com.norvolin.tv.vote.VoteManager
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.v3.items.ChannelItem
import com.talnemex.v3.items.VoteOfferState
import rx.Observable
import rx.subjects.PublishSubject

object UserVoteHelper {
    private val offerSubject = PublishSubject.create<VoteOfferState?>()
    /**
     * Changes only at startup and when an emission passes through an observer's map in
     * observeOffer. Until something subscribes, answers and showOffer see a stale value.
     */
    private var lastState: VoteOfferState? = null

    init {
        lastState = if (PrefsStorage.getBoolean("UserVoteHelper.action_show_vote_for_us", false)) VoteOfferState.STATE_INIT else null
    }

    private fun notifyAnalytics(state: VoteOfferState, answer: Boolean) {
        val stage =  if (state == VoteOfferState.STATE_INIT) "first" else "second"
        AnalyticsTracker.trackVote(stage, answer)
    }

    private fun toOfferItem(state: VoteOfferState?) : ChannelItem? {
        lastState = state
        return if (state != null) ChannelItem(state) else null
    }

    /**
     * startWith reads lastState when this method is called, so a new subscriber first sees the
     * current step, or null. distinctUntilChanged suppresses a repeated equal item.
     */
    fun observeOffer(): Observable<ChannelItem?> = offerSubject.startWith(lastState).map { toOfferItem(it) }.distinctUntilChanged()

    /**
     * Does nothing when no offer is active. Analytics records the first step as "first" and any
     * other step as "second".
     */
    fun onOfferAnswered(answer: Boolean) {
        lastState?.also { state ->
            notifyAnalytics(state, answer)
            when(state) {
                VoteOfferState.STATE_INIT -> {
                    offerSubject.onNext(if (answer) VoteOfferState.STATE_VOTE else VoteOfferState.STATE_FEEDBACK)
                }
                VoteOfferState.STATE_FEEDBACK, VoteOfferState.STATE_VOTE -> {
                    PrefsStorage.putBoolean("UserVoteHelper.action_show_vote_for_us", false)
                    VoteManager.getInstance().markVoteShown()
                    offerSubject.onNext(null)
                }
                else -> { }
            }
        }
    }

    /**
     * The call is ignored while an offer is already in progress, so a second call cannot restart
     * it.
     */
    fun showOffer() {
        if (lastState == null) {
            PrefsStorage.putBoolean("UserVoteHelper.action_show_vote_for_us", true)
            offerSubject.onNext(VoteOfferState.STATE_INIT)
        }
    }
}
