/*
 * Keeps the app-wide connection status by combining system network changes with reported service
 * failures. New connected states are confirmed through ConnectionChecker before they are
 * published. The pipeline built in init lives as long as the object: each emission goes through
 * connectivityCheckFor, results the system no longer agrees with are dropped, and updateStatus
 * stores the rest and pushes real changes to statusSubject. Service failures also set DISCONNECTED
 * directly.
 */
package com.talnemex.connectivity

import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.utils.Log
import rx.Completable
import rx.Observable
import rx.subjects.PublishSubject

object ConnectionManager {
    private var currentStatus = ConnectionStatus.DISCONNECTED

    private val statusSubject = PublishSubject.create<ConnectionStatus>()

    init {
        currentStatus = NetworkStateReceiver.connectionStatus
        Log.d("MyConnectionManager", "Initialized with $currentStatus")

        // A service failure adds a new token, which re-emits the latest system status.
        // onNetworkFailure has just set DISCONNECTED, so a still-connected status now differs from
        // currentStatus and gets a fresh check.
        Observable.combineLatest<ConnectionStatus, Any, ConnectionStatus>(NetworkStateReceiver.observeConnectionStatus(),
                observeNetworkFailures()) { connectionStatus, token -> logStateEmitted(connectionStatus, token) }
                .switchMap { Log.d("MyConnectionManager", "calling checkConnectivityIfNeeded");connectivityCheckFor(it) }
                .filter { isStatusStable(it) }
                .subscribeBy { Log.d("MyConnectionManager", "set status $it");updateStatus(it) }
    }

    private fun logStateEmitted(connectionStatus: ConnectionStatus, token: Any): ConnectionStatus {
        Log.d("MyConnectionManager", "state emitted " + connectionStatus);
        return connectionStatus
    }

    /**
     * DISCONNECTED always passes, so a failed check still lands as a status even while the system
     * reports a connection.
     */
    private fun isStatusStable(connectionState: ConnectionStatus): Boolean {
        return NetworkStateReceiver.connectionStatus == connectionState
                ||
                connectionState == ConnectionStatus.DISCONNECTED
    }

    private fun connectivityCheckFor(connectionState: ConnectionStatus): Observable<ConnectionStatus> {
        // Example: with currentStatus CONNECTED_WIFI, an incoming CONNECTED_MOBILE triggers a
        // check; DISCONNECTED or an unchanged status passes straight through.
        if (connectionState != currentStatus && connectionState != ConnectionStatus.DISCONNECTED) {
            Log.d("MyConnectionManager", "connectivityCheck(): required, connectionState= " + connectionState)
            return ConnectionChecker.createConnectivityCheckObservable(connectionState)
        } else {
            Log.d("MyConnectionManager", "connectivityCheck(): not required, set status, connectionState= " + connectionState)
            return Observable.just(connectionState)
        }
    }


    @JvmStatic
    val status: ConnectionStatus
        get() = currentStatus

    @JvmStatic
    val isDisconnected: Boolean
        get() = currentStatus == ConnectionStatus.DISCONNECTED

    @JvmStatic
    fun observeConnection(): Observable<ConnectionStatus> {
        // New observers get the current status first; the subject alone would only deliver later
        // changes.
        return statusSubject.startWith(status).distinctUntilChanged()
    }

    private fun observeNetworkFailures(): Observable<Any> {
        return ServiceAvailabilityReceiver.observeServiceAvailable()
                .filter({ negate(it) })
                .doOnNext({ onNetworkFailure(it) })
                .map({ toToken(it) })
                .startWith(Any()) //do not wait the first service error
    }

    private fun negate(value: Boolean): Boolean {
        return !value
    }

    private fun onNetworkFailure(value: Boolean) {
        Log.d("MyConnectionManager", "network failure, set DISCONNECTED")
        updateStatus(ConnectionStatus.DISCONNECTED)
    }

    private fun toToken(value: Boolean): Any {
        return Any()
    }

    private fun updateStatus(status: ConnectionStatus) {
        Log.d("MyConnectionManager", "status $status")
        if (status != currentStatus) {
            currentStatus = status
            statusSubject.onNext(status)
        }
    }

    @JvmStatic
    fun waitUntilOnline(): Completable {
        Log.d("MyConnectionManager", "waitUntilOnline() called")

        // Completes on the first emission that passes isOnlineOrChanged. Because observeConnection
        // starts with the current status, it completes at once when the app is already connected.
        return observeConnection()
                .filter({ connectionState -> isOnlineOrChanged(connectionState) })
                .first()
                .doOnError { this.logError(it) }
                .toCompletable()
    }

    private fun isOnlineOrChanged(status: ConnectionStatus): Boolean {
        return ConnectionManager.status != ConnectionStatus.DISCONNECTED || status != ConnectionManager.status
    }

    private fun logError(error: Throwable) {
        Log.errorWithTag("MyConnectionManager", error)
    }
}
