/*
 * Plain snapshot of PIN, parental-control and fingerprint security flags, with no logic.
 */
package com.talnemex.v3.items

data class SecurityStatus(
    val pinEnabled: Boolean,
    val parentalControlEnabled: Boolean,
    val parentalControlChangeSupported: Boolean,
    val fingerprintAvailable: Boolean,
    val fingerprintEnabled: Boolean
)
