/*
 * Receives each new PlayerState so a view can redraw itself.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import com.talnemex.smartphone.screens.audioshowPlayer.state.PlayerState

interface AudioStateListener {
    fun onStateChanged(state: PlayerState)
}
