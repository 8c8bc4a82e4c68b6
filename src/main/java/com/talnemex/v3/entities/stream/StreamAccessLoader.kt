/*
 * Decides whether a channel's stream may be played and, if so, loads its URL and publishes it.
 * loadStreamWithDelay gets the channel details, waits, and pairs them with the profile's adult
 * flag. It then checks token, age and EULA rules and asks the server whether the content is
 * allowed. Only then does it load the stream through StreamLoader and push the id and URL into the
 * subject behind observeStreams; a denied request yields null, not an error.
 */
package com.talnemex.v3.entities.stream

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.EulaAcceptedSetting
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class StreamAccessLoader {
    /**
     * As a BehaviorSubject it replays the latest (channel id, stream URL) pair to each new
     * subscriber.
     */
    private val streamSubject = BehaviorSubject.create("" to "")

    fun getStreamSubject() = streamSubject

    private val streamLoader = StreamLoader()

    fun loadStream(id: String) = loadStreamWithDelay(id, 300L)

    fun loadStreamWithDelay(id: String, delayInMillis: Long) =
        ChannelsDetailsCache
            .getDetails(id)
            .delay(delayInMillis, TimeUnit.MILLISECONDS)
            .zipWith(
                ProfileCache.getAdultObservable()
            ) { channel, validAgeProvided ->
                channel to validAgeProvided
            }
            .flatMap { (channel, validAgeProvided) ->
                channel?.playableInfo?.let {
                    // Authorization is needed only for non-free content with no stored token; for
                    // example, free = false with no token gives true, so the result is false.
                    val authorizationNeeded = !it.free && !AccessTokenStore.hasAccessToken()
                    // Adult content passes only when the profile flag is exactly true; null or
                    // false blocks it.
                    val ageValid = !it.isAdult || validAgeProvided == true

                    if (!authorizationNeeded && ageValid) {
                        // Even permitted content needs a stored token or an accepted EULA before
                        // the server is asked.
                        if (AccessTokenStore.hasAccessToken() || EulaAcceptedSetting.value) {
                            Api().isContentAllowed(it.content)
                        } else {
                            Single.just(false)
                        }
                    } else {
                        Single.just(false)
                    }
                }
            }
            .flatMap {
                // The subject is updated only on a successful load, so denied or failed loads
                // leave the last published pair unchanged.
                if (it)
                    streamLoader
                        .loadByChannelIdWithCache(id)
                        .doOnSuccess { streamSubject.onNext(id to it.url) }
                else
                    Single.just(null)
            }

    /**
     * Exposed as a plain Observable so callers cannot push values into the subject.
     */
    fun observeStreams(): Observable<Pair<String, String>> = streamSubject.asObservable()
}
