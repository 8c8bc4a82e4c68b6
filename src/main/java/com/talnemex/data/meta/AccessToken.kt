package com.talnemex.data.meta

import android.content.Context
import android.content.SharedPreferences
import java.io.Serializable

/** The user's OAuth token pair, kept in shared preferences between runs. */
data class AccessToken(
    val accessToken: String,
    val refreshToken: String?,
    val expiresAt: Long?,
    val userId: String?
) : Serializable {

    companion object {
        private const val PREFS = "access_token"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val KEY_USER_ID = "user_id"

        private var prefs: SharedPreferences? = null

        /** Reads the stored token; null when none is stored. Remembers where to save later. */
        fun readFromSharedPreferences(context: Context): AccessToken? {
            val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).also { prefs = it }
            val access = p.getString(KEY_ACCESS, null) ?: return null
            return AccessToken(
                accessToken = access,
                refreshToken = p.getString(KEY_REFRESH, null),
                expiresAt = p.getLong(KEY_EXPIRES_AT, 0L).takeIf { it > 0 },
                userId = p.getString(KEY_USER_ID, null)
            )
        }

        /** Stores [token], or removes the stored one when it is null. */
        fun saveToSharedPreferences(token: AccessToken?) {
            val editor = prefs?.edit() ?: return
            if (token == null) {
                editor.clear()
            } else {
                editor.putString(KEY_ACCESS, token.accessToken)
                    .putString(KEY_REFRESH, token.refreshToken)
                    .putLong(KEY_EXPIRES_AT, token.expiresAt ?: 0L)
                    .putString(KEY_USER_ID, token.userId)
            }
            editor.apply()
        }
    }
}
