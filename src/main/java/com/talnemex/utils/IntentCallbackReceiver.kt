/*
 * Forwards local broadcasts to a lambda. register adds every given action to one filter and
 * registers this receiver with TvLocalBroadcastManager.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class IntentCallbackReceiver(onReceive: (Intent) -> Unit) : BroadcastReceiver() {

    private val callback = onReceive

    fun register(vararg intentFilters: String) {
        val intentFilter = IntentFilter()
        intentFilters.forEach {
            intentFilter.addAction(it)
        }
        TvLocalBroadcastManager.get().registerReceiver(this, intentFilter)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is replaced by an empty Intent, so the callback always receives a non-null
        // one.
        callback(intent ?: Intent())
    }

}
