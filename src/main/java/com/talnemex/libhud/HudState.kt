package com.talnemex.libhud

/**
 * Whether the HUD is open.
 */
enum class HudState {
    OPENED,
    CLOSED
}
