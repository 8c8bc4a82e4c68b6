package com.talnemex.smartphone.screens.audioshowDetails

import rx.Observable

/** Loads an audio show with its parts for the details screen. */
object AudioshowDetailsInteractor {

    fun interact(showId: String): Observable<AudioshowDetails> = AudioshowDetailsRepository.loadDetails(showId)
}
