/*
 * Media source for player playback that also carries app, session and partner identifiers and can
 * be bound to a host activity and container layout.
 */
package com.talnemex.libmediaplayercommon.base.player

import android.app.Activity
import android.widget.FrameLayout

/**
 * The start position goes into the base sourceIndex slot and the session id into its title slot,
 * and live is always false.
 */
class PlayerSource(uri: String, startPosition: Int, sessionId: String?, sourceId: String,
                   private val appVersion: Int,
                   private val session: String,
                   private val adId: String,
                   private val key: String,
                   private val name: String,
                   private val categoryId: Int,
                   private val partnerId: Int,
                   private val iviContentId: String) : MediaSource(uri, startPosition, sessionId, sourceId, false) {

    private var activity: Activity? = null
    private var frameLayout: FrameLayout? = null

    fun attachView(activity: Activity?, container: FrameLayout?) {
        this.activity = activity
        this.frameLayout = container
    }
}
