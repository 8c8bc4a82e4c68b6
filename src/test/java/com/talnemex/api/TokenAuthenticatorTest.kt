/*
 * Signs in for a real token, then stores a copy with its token string replaced, so that the next
 * authorized call is refused and the authenticator has to refresh it. The After hook clears the
 * store.
 */
package com.talnemex.api

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A token the server rejects (401) is refreshed by the authenticator and the call is made again. */
@RunWith(RobolectricTestRunner::class)
class TokenAuthenticatorTest {
    @After
    fun signOut() = AccessTokenStore.clearAccessToken()

    @Test
    fun aRejectedTokenIsRefreshedAndTheCallRetried() {
        val signedIn = ApiAuth().authorizeUser("demo@example.com", "demo1234").toBlocking().value()
        AccessTokenStore.saveTokenResponse(signedIn.copy(token = "expired"))

        // The account call returning the login shows that the retry went through. Afterwards the
        // stored token is a new one, while the user id is kept from sign-in.
        assertEquals("demo@example.com", ApiUser().getAccountInfo().toBlocking().value().data.login)
        assertNotEquals("expired", AccessTokenStore.accessTokenString)
        assertEquals(signedIn.userId, AccessTokenStore.userId)
    }
}
