/*
 * Stores the Context from the most recent broadcast for presenters and views to use; getContext
 * throws until one has arrived.
 */
package com.talnemex.mvp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppInstance : BroadcastReceiver() {

    companion object {
        private var appContext: Context? = null

        fun getContext(): Context = appContext!!
    }

    override fun onReceive(context: Context, intent: Intent?) {
        appContext = context
    }
}
