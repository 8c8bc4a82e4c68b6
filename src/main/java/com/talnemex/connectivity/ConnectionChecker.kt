/*
 * Confirms that a reported connection status really reaches the network by running one blocking
 * HTTP GET to a URL built from string resources. createConnectivityCheckObservable wraps
 * checkConnectivity in a deferred Rx chain on the IO scheduler, so the request runs again on each
 * subscription and each retry. checkConnectivity passes the request outcome to
 * buildResultObservable, which compares it against the live status from NetworkStateReceiver.
 * Errors left after the retries become DISCONNECTED, so callers get a status or nothing, never an
 * error.
 */
package com.talnemex.connectivity

import com.talnemex.kotlin.extensions.rx.retryDelayedOrWhenCondition
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.Log
import com.talnemex.utils.lifecycle.ActivityTracker
import network.http.client.HttpClientProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

object ConnectionChecker {
    private const val WS_TAG = "MyConnectionChecker"
    /**
     * In milliseconds, and used twice: as the connect timeout of the check request and as the Rx
     * timeout on each attempt.
     */
    private const val CHECK_RETRY_TIMEOUT = 10000
    private const val MAX_RETRIES_COUNT = 3
    private const val MAX_RETRIES_DELAY = 3000

    private val connectivityCheckUrl: String

    private val httpClient: OkHttpClient by lazy {
        HttpClientProvider.create()
    }

    private fun buildCheckUrl(): String {
        val resources = BaseApplication.instance.resources
        val host = resources.getString(R.string.connectivity_check_url_host)
        val path = resources.getString(R.string.connectivity_check_url_path)
        return host + path
    }

    init {
        // The URL is built once, on first use of the object, so BaseApplication.instance must
        // already be set by then.
        connectivityCheckUrl = buildCheckUrl()
    }

    private val currentStatus: ConnectionStatus
        get() = NetworkStateReceiver.connectionStatus

    private fun checkConnectivity(status: ConnectionStatus): Observable<ConnectionStatus> {
        Log.d(WS_TAG, "ConnCheck: Start connectivity check for status $status")

        try {
            // Only whether a response arrives matters: it is closed at once, without reading the
            // body or the status code.
            performCheckRequest(CHECK_RETRY_TIMEOUT.toLong()).close()
            return buildResultObservable(status)
        } catch (e: IOException) {
            e.printStackTrace()
            return buildResultObservable(status, e)
        }

    }

    private fun buildResultObservable(status: ConnectionStatus, e: IOException? = null): Observable<ConnectionStatus> {
        // Example: a check started for CONNECTED_WIFI while the system now reports
        // CONNECTED_MOBILE gives an empty result, whether or not the request failed.
        if (currentStatus == status) {
            if (e != null) {
                Log.d(WS_TAG, "ConnCheck: return error observable")
                return Observable.error(e)
            } else {
                Log.d(WS_TAG, "ConnCheck: return status observable $status")
                return Observable.just(status)
            }
        } else {
            Log.d(WS_TAG, "ConnCheck: status changed since, return null observable")
            return Observable.empty<ConnectionStatus>()
        }
    }

    private val isInBackground: Boolean
        get() = ActivityTracker.getInstance().isInBackground

    @Throws(IOException::class)
    private fun performCheckRequest(timeout: Long): Response {
        val request = Request.Builder()
                .url(connectivityCheckUrl)
                .tag(TAG_CHECK_REQUEST)
                .build()

        // The derived client keeps the lazily created base client's setup and overrides only the
        // connect timeout.
        return httpClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .execute()
    }

    private const val TAG_CHECK_REQUEST = "connectivity_request_tag"

    fun createConnectivityCheckObservable(connectionState: ConnectionStatus): Observable<ConnectionStatus> {
        return Observable.defer<ConnectionStatus> {
            // The factory runs once per subscription, so each retry sends a new request.
            checkConnectivity(connectionState)
                    .timeout(CHECK_RETRY_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        }
                // retries are only made while the app is in the foreground
                .retryDelayedOrWhenCondition(MAX_RETRIES_COUNT, MAX_RETRIES_DELAY) { !isInBackground }
                .onErrorReturn { ConnectionStatus.DISCONNECTED }
                .subscribeOn(Schedulers.io())
    }
}
