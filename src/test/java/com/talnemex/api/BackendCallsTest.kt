/*
 * Signs in with ApiAuth and saves the token in AccessTokenStore, so that ApiUser calls go out
 * authorized, then checks favourites and two refusals. The After hook clears the token, so no
 * signed-in state carries over into the next test.
 */
package com.talnemex.api

import com.talnemex.v3.items.ContentType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's API classes against the backend stand-in that the app starts. */
@RunWith(RobolectricTestRunner::class)
class BackendCallsTest {
    @After
    fun signOut() = AccessTokenStore.clearAccessToken()

    /** The server's error behind a blocking call (Rx wraps the IOException). */
    private fun failure(call: () -> Unit): ApiError {
        try {
            call()
        } catch (e: RuntimeException) {
            // Walks the cause chain down from the caught exception and returns the first ApiError
            // in it; first() throws if the chain holds none.
            return generateSequence<Throwable>(e) { it.cause }.filterIsInstance<ApiError>().first()
        }
        fail("expected the server's error")
        // fail always throws, so this line only gives the function a way to end without a return.
        throw AssertionError()
    }

    @Test
    fun signInAddAFavouriteAndReadItBackWrongPasswordAndUnknownIdAreRefused() {
        val token = ApiAuth().authorizeUser("demo@example.com", "demo1234").toBlocking().value()
        AccessTokenStore.saveTokenResponse(token)

        // Removing m-2 again after the read leaves the favourites as they were before the add.
        ApiUser().addToFavorites(ContentType.MOVIES, "m-2").await()
        assertTrue(ApiUser().getFavoriteIds(ContentType.MOVIES).toBlocking().value().contains("m-2"))
        ApiUser().removeFromFavorites(ContentType.MOVIES, "m-2").await()

        // A wrong password comes back as status 400 and an unknown movie id as 404, each read from
        // the ApiError.
        assertEquals(400, failure { ApiAuth().authorizeUser("demo@example.com", "wrong").toBlocking().value() }.status)
        assertEquals(404, failure { ApiUser().addToFavorites(ContentType.MOVIES, "no-such-movie").await() }.status)
    }
}
