/*
 * Fetches an audioshow by id through Api and maps the returned DTO into AudioshowDetails with
 * fromDto, emitted as an Observable.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.api.Api
import rx.Observable

object AudioshowDetailsRepository {

    fun loadDetails(id: String): Observable<AudioshowDetails> = Api().audioshowDetails(id).toObservable().map { showDto -> AudioshowDetails.fromDto(showDto) }
}
