/*
 * Queues a single reply on a MockWebServer, fetches it through a client whose only interceptor is
 * ErrorInterceptor and catches the ApiError. It then checks what was read from the reply: the
 * status, the set of error ids, the popup under meta, and a message taken from an error's title.
 * The last test puts NetworkErrorInterceptor alone on a client and cancels a slow call from
 * another thread.
 */
package com.talnemex.api

import android.app.Application
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.TimeUnit

/** How ErrorInterceptor turns a failed reply into an ApiError, and NetworkErrorInterceptor a canceled call into CanceledException. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ErrorInterceptorTest {
    private val server = MockWebServer().apply { start() }
    private val client = OkHttpClient.Builder().addInterceptor(ErrorInterceptor).build()

    @After
    fun stop() = server.shutdown()

    /**
     * Each call enqueues exactly one reply and requests the same path, so the error returned
     * belongs to the reply the caller passed in.
     */
    private fun failure(response: MockResponse): ApiError {
        server.enqueue(response)
        try {
            client.newCall(Request.Builder().url(server.url("/v1/user.json")).build()).execute().close()
        } catch (e: ApiError) {
            return e
        }
        fail("expected an ApiError")
        throw AssertionError()
    }

    @Test
    fun serverErrorsPopupAndTitleAreCarried() {
        val error = failure(
            MockResponse().setResponseCode(400).setBody(
                """{"errors":[{"id":"invalid_api_parameter","title":"Bad phone"},{"id":"other"}],
                   "meta":{"popup":{"title":"Offer","body":"Stay"}}}"""
            )
        )
        assertEquals(400, error.status)
        assertEquals(setOf("invalid_api_parameter", "other"), error.errors)
        assertEquals("Offer", error.popup?.title)
        // The message is the first error's title; the second error has an id but no title.
        assertEquals("Bad phone", error.message)
        // Both errors' ids are in the set, so isInvalidParameter and hasErrorIdFor each find their
        // id, whatever its position in the list.
        assertTrue(error.isInvalidParameter())
        assertTrue(ApiError.hasErrorIdFor(error, "other"))
    }

    @Test
    fun unreadableBodyStillGivesStatus() {
        // A body that is not JSON leaves errors, popup and message null, while the status still
        // comes from the reply's code.
        val error = failure(MockResponse().setResponseCode(500).setBody("<html>down</html>"))
        assertEquals(500, error.status)
        assertNull(error.errors)
        assertNull(error.popup)
        assertNull(error.message)
        assertFalse(error.hasErrorId("invalid_api_parameter"))
    }

    /** A call canceled while it waits for the reply (a page left) fails as canceled, not as offline. */
    @Test
    fun aCallCanceledWhileWaitingIsNotTakenForOffline() {
        // The headers are held back for five seconds, so the cancel at 300 ms lands while the call
        // is still waiting for them.
        server.enqueue(MockResponse().setHeadersDelay(5, TimeUnit.SECONDS))
        val call = OkHttpClient.Builder().addInterceptor(NetworkErrorInterceptor).build()
            .newCall(Request.Builder().url(server.url("/v1/user.json")).build())
        Thread { Thread.sleep(300); call.cancel() }.start()
        try {
            call.execute().close()
            fail("expected the call to fail")
        } catch (e: IOException) {
            // Any IOException is caught here, and the check passes only for a CanceledException.
            assertTrue(e.toString(), e is CanceledException)
        }
    }
}
