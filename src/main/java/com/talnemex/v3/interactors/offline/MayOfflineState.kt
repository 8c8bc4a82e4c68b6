/*
 * Pairs a value with whether it was produced while offline.
 */
package com.talnemex.v3.interactors.offline

data class MayOfflineState<out T>(val isOffline: Boolean, val state: T)
