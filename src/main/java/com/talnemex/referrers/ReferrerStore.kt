/*
 * Keeps one Play Store referrer string in the app's default shared preferences under a fixed key.
 */
package com.talnemex.referrers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object ReferrerStore {
    private fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getReferrer(context: Context): String {
        // A missing key returns the non-null default, so the !! does not throw when nothing was
        // saved.
        return getPreferences(context).getString("google_play_referrer", "")!!
    }

    fun saveReferrer(referrer: String, context: Context) {
        getPreferences(context).edit()?.putString("google_play_referrer", referrer)?.apply()
    }
}
