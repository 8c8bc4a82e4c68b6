package com.talnemex.libmediaplayercommon.base.player

import android.app.Activity
import android.widget.FrameLayout

/**
 * Always builds a non-live MediaSource; the extra constructor values stay private to this class.
 */
class PlayerSource(uri: String, sourceIndex: Int, title: String?, sourceId: String,
                   private val startOffset: Int,
                   private val key: String, private val k1: String,
                   private val k2: String,
                   private val sessionId: String,
                   private val variantIndex: Int, private val variantCount: Int,
                   private val vodType: String) : MediaSource(uri, sourceIndex, title, sourceId, false) {

    private var activity: Activity? = null
    private var frameLayout: FrameLayout? = null

    /**
     * Either argument may be null, and each call replaces both references, so passing nulls
     * detaches the view.
     */
    fun attachView(activity: Activity?, container: FrameLayout?) {
        this.activity = activity
        this.frameLayout = container
    }
}
