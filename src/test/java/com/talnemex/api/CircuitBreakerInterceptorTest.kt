/*
 * Sends real calls through an OkHttp client with CircuitBreakerInterceptor ahead of
 * ErrorInterceptor to a MockWebServer. It counts the server's requests to tell replies the server
 * gave from ones the circuit gave. Each test queues its replies in the order its calls take them,
 * and each test instance starts its own server, which the After hook shuts down.
 */
package com.talnemex.api

import android.app.Application
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The circuit breaker in the interceptor chain that ApiClientFactory builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CircuitBreakerInterceptorTest {
    private val server = MockWebServer().apply { start() }
    private val client = OkHttpClient.Builder()
        .addInterceptor(CircuitBreakerInterceptor())
        .addInterceptor(ErrorInterceptor)
        .build()

    @After
    fun stop() = server.shutdown()

    private fun get(path: String) = client.newCall(Request.Builder().url(server.url(path)).build()).execute()

    /**
     * Returns the ApiError the call throws; the close runs only when no error was thrown, and then
     * the test fails.
     */
    private fun failure(path: String): ApiError = try {
        get(path).close()
        fail("expected an ApiError for $path")
        throw AssertionError()
    } catch (e: ApiError) {
        e
    }

    @Test
    fun serverErrorOpensTheCircuitForThatPathOnly() {
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))

        val first = failure("/v1/channels.json")
        assertEquals(503, first.status)
        // the open circuit answers without asking the server
        assertSame(first, failure("/v1/channels.json?page=2"))
        assertEquals(1, server.requestCount)
        // another endpoint still reaches the server
        assertEquals(200, get("/v1/movies.json").code())
        assertEquals(2, server.requestCount)
    }

    @Test
    fun clientErrorLeavesTheCircuitClosed() {
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("{}"))

        // A 404 is a client error, so the next call to the same path reaches the server and the
        // count is 2.
        assertEquals(404, failure("/v1/movies/9.json").status)
        assertEquals(200, get("/v1/movies/9.json").code())
        assertEquals(2, server.requestCount)
    }
}
