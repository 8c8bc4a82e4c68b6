package com.talnemex.libmediaplayercommon.base.player

import android.app.Activity
import android.view.View

/**
 * A view surface the player renders onto.
 */
interface PlayerSurface {
    val view: View?
    fun attachPlayer(player: IMediaPlayer?)
    fun recreateSurface(activity: Activity?)
    fun detach()
}
