/*
 * Boolean preference under key pref_eula_accepted, given no second argument.
 */
package com.talnemex.utils

object EulaAcceptedSetting : BooleanPreference("pref_eula_accepted")
