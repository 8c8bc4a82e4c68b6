package com.talnemex.libmediaplayercommon.base.player.info

import android.util.Log
import rx.Subscriber

/**
 * Receives the player info documents; a failed fetch is only logged.
 */
open class PlayerInfoSubscriber : Subscriber<String>() {
    override fun onNext(info: String) {}

    override fun onError(e: Throwable) {
        Log.w("PlayerInfo", "player info fetch failed", e)
    }

    override fun onCompleted() {}
}
