/*
 * Turns the Rx vote stream for the show's id into a flow and sends each vote to a VotesCollector.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.v3.entities.AudioShowsVotesManager
import kotlinx.coroutines.flow.emitAll

internal suspend fun startWatchingVotes(item: AudioshowDetails, presenter: AudioshowDetailsPresenter) {
    // emitAll keeps this call suspended until the flow completes.
    VotesCollector(presenter).emitAll(AudioShowsVotesManager.observeVote(item.info.id).toFlow())
}
