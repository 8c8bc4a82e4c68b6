/*
 * Pairs a screen status with optional content that defaults to null.
 */
package com.talnemex.v3.items

data class ScreenState<out Content: Any>(
        val status: ScreenStatus,
        val content: Content? = null
)
