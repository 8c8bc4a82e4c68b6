package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.v3.entities.AudioShowsVotesManager

suspend fun startWatchingVotes(item: AudioshowDetails, presenter: AudioshowDetailsPresenter) {
    // Suspends while the vote stream for this show keeps emitting.
    AudioShowsVotesManager.instance.observeVote2(item.info.id)
        .toFlow()
        .collect(VotesCollector(presenter))
}
