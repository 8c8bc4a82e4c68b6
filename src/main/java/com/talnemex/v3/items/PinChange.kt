/*
 * Carries the old, current and new PIN; only the new one is required.
 */
package com.talnemex.v3.items

class PinChange(
        val oldPin: String?,
        val currentPin: String?,
        val newPin: String
)
