package com.talnemex.smartphone.screens.player.state

/** How the player screen is shown: full, as a mini-player, or not at all. */
enum class ScreenStatus { NORMAL, MINIMIZED, HIDDEN }
