/*
 * Declares the playback commands a player UI can issue, including rewind and seeking.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import com.talnemex.eventbasedplayer.state.RewindDirection

interface AudioPlayerControls {
    fun onPlayPause()
    fun onStop()
    fun onClose()
    fun onNext()
    fun onPrevious()
    fun rewind(direction: RewindDirection)
    fun seekTo(position: Int)
}
