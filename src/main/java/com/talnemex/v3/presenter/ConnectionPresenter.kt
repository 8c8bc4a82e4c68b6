/*
 * Tracks connectivity reported by OfflineModeManager and shows or hides the no-internet view,
 * calling onRestored or onDropped at each transition. The init subscription updates the connected
 * flag on every emission. onViewAttached compares the current offline state with that flag and
 * replays a transition only when they differ.
 */
package com.talnemex.v3.presenter

import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.contract.NoInternetContract

class ConnectionPresenter(private val onRestored: () -> Unit = {}, private val onDropped: () -> Unit = {}) :
    MvpPresenter<NoInternetContract>() {

    // Starts as true, so if no emission has yet reported offline and isOffline is true at attach,
    // wasConnted is false, differs from connected, and onDisconnected runs.
    private var connected = true

    init {
        setLoading(false)
        OfflineModeManager.observeOfflineState().subscribeBy { handleShown ->
            when (handleShown) {
                true -> {
                    onDisconnected()
                }
                else -> {
                    onConnected()
                }
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        val wasConnted = !OfflineModeManager.isOffline
        when (wasConnted) {
            connected -> {
            }
            else -> {
                when (wasConnted) {
                    true -> {
                        onConnected()
                    }
                    else -> {
                        onDisconnected()
                    }
                }
            }
        }
    }

    private fun onDisconnected() {
        connected = false
        refreshConnectionView()
        onDropped()
    }

    private fun onConnected() {
        connected = true
        refreshConnectionView()
        onRestored()
    }

    private fun refreshConnectionView() {
        when {
            connected -> {
                view?.hideNoInternet()
            }
            else -> {
                view?.showNoInternet()
            }
        }
    }
}
