/*
 * Watches local broadcasts for the given page actions and, when no access token is stored,
 * rewrites the received intent's action to the auth page. Constructing the receiver registers it
 * at once.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants

class AuthRequiredReceiver(private val pagesWithAuthRequirement: Set<String>) : BroadcastReceiver() {

    init {
        val intentFilter = IntentFilter()
        pagesWithAuthRequirement.forEach {
            intentFilter.addAction(it)
        }
        TvLocalBroadcastManager.get().registerReceiverWithFlags(
            this,
            intentFilter,
            20
        )
    }

    private fun isAuthRequired(intent: Intent?) = intent?.action?.let { action ->
        pagesWithAuthRequirement.contains(action)
    } ?: false

    override fun onReceive(context: Context, intent: Intent?) {
        // Only the action on this intent object changes; nothing is started here, and a null
        // intent or an action outside the set is left alone.
        if (isAuthRequired(intent) && !AccessTokenStore.hasAccessToken()) {
            intent?.action = AppConstants.AUTH_PAGE
        }
    }
}
