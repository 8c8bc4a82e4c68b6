/*
 * Boolean preference stored under the key player_tutorial_shown, false by default.
 */
package com.talnemex.smartphone.features.player

import app.android.preferences.BooleanPreference

object PlayerTutorialShown : BooleanPreference("player_tutorial_shown", false)
