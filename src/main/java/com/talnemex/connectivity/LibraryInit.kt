/*
 * Registers NetworkStateReceiver with the application whenever this receiver gets a broadcast,
 * ignoring the intent's contents.
 */
package com.talnemex.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talnemex.libapplication.BaseApplication

class LibraryInit : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        NetworkStateReceiver.register(BaseApplication.instance)
    }
}
