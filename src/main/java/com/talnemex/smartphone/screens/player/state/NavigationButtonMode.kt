package com.talnemex.smartphone.screens.player.state

/** What the player toolbar's navigation button does. */
enum class NavigationButtonMode { CLOSE, BACK, MINIMIZE }
