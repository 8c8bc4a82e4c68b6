package app.common.navigation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.navigation.PageRouter

/**
 * Opens the page named by a local broadcast's action, with the broadcast's extras as arguments.
 */
class NavigationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val page = intent.action ?: return
        PageRouter.showPageInternal(page, bundle = intent.extras)
    }
}
