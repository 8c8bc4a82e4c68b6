/*
 * Turns system connectivity broadcasts into a stream of ConnectionStatus values. Each broadcast
 * only pushes a token into networkEventSubject. observeConnectionStatus combines these tokens with
 * the foreground flag and reads the live status from ConnectivityManager at that moment, so no
 * status is stored between events. No broadcasts arrive until register has been called.
 */
package com.talnemex.connectivity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.Log
import rx.Observable
import rx.subjects.BehaviorSubject

object NetworkStateReceiver : BroadcastReceiver() {
    /**
     * Seeded with a token so combineLatest emits at once, before any broadcast.
     */
    private val networkEventSubject = BehaviorSubject.create<Any>(Any())

    private val connectivityManager: ConnectivityManager

    init {
        connectivityManager = BaseApplication.instance.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private const val WS_TAG = "MyConnectionStateReceiver"

    private fun combineNetworkAndForeground(ignored: Any, isInForeground: Boolean): Pair<ConnectionStatus, Boolean> {
        return connectionStatus to isInForeground
    }

    private fun toConnectionStatus(pair: Pair<ConnectionStatus, Boolean>): ConnectionStatus {
        val status = pair.first
        val foreground = pair.second
        Log.d(WS_TAG, "state change state=$status foreground=$foreground")

        // The foreground flag is dropped here, so a change in foreground alone repeats the same
        // status downstream. Example: (CONNECTED_WIFI, true) then (CONNECTED_WIFI, false) both
        // emit CONNECTED_WIFI.
        return status
    }

    val connectionStatus: ConnectionStatus
        get() {
            val info = connectivityManager.activeNetworkInfo
            Log.d(WS_TAG, "getConnectionStatus info=" + info)

            if (info == null || !info.isConnected) {
                return ConnectionStatus.DISCONNECTED
            }

            when (info.type) {
                ConnectivityManager.TYPE_WIFI -> return ConnectionStatus.CONNECTED_WIFI
                ConnectivityManager.TYPE_MOBILE -> return ConnectionStatus.CONNECTED_MOBILE
                ConnectivityManager.TYPE_ETHERNET -> return ConnectionStatus.CONNECTED_ETHERNET
                else -> return ConnectionStatus.CONNECTED_OTHER
            }
        }

    fun register(application: Application) {
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)
        application.registerReceiver(this, filter)
    }

    fun observeConnectionStatus(): Observable<ConnectionStatus> {
        return Observable.combineLatest<Any, Boolean, Pair<ConnectionStatus, Boolean>>(
                networkEventSubject,
                ForegroundState.observeForeground()
        ) { token, isInForeground -> combineNetworkAndForeground(token, isInForeground) }
                .distinctUntilChanged()
                .map<ConnectionStatus> { this.toConnectionStatus(it) }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action is ignored.
        when (intent?.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION,
            ConnectivityManager.CONNECTIVITY_ACTION,
            ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED -> {
                Log.d(WS_TAG, "onReceive network state action")
                networkEventSubject.onNext(Any())
            }
        }
    }

}
