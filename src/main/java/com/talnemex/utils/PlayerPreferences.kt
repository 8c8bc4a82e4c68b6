package com.talnemex.utils

/** Stored player settings. */
object PlayerPreferences {
    /** Whether the player's gesture hint has been shown. */
    val hintShown = BooleanPreference("player_hint_shown")
}
