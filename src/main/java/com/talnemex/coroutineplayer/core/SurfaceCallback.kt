/*
 * Declares the surface lifecycle events (new surface, size change, destruction) that
 * CoroutinePlayer's listener forwards.
 */
package com.talnemex.coroutineplayer.core

import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libmediaplayercommon.base.player.CallbackRegistration

interface SurfaceCallback {
    fun onSurfaceChanged(surface: CallbackRegistration)
    fun onSizeChanged(size: Size)
    fun onSurfaceDestroyed()
}
