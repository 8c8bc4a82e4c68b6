package app.player.config

import app.android.preferences.StringPreference
import java.util.UUID

/**
 * Player-side identity of this installation: a random id made on first use and kept in the
 * preferences.
 */
class PlayerConfig private constructor() {
    private val installationId = StringPreference("player_installation_id")

    val id: String
        @Synchronized get() = installationId.value
            ?: UUID.randomUUID().toString().also { installationId.value = it }

    companion object {
        private val shared by lazy { PlayerConfig() }

        @JvmStatic
        fun getInstance(): PlayerConfig = shared
    }
}
