package com.talnemex.libmediaplayercommon.base.player

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Access to a built-in DVB tuner. A phone or a plain Android device has none, so it is never
 * enabled and nothing can be tuned.
 */
class DvbTuner private constructor() {
    /** Receives tuner events. */
    interface Listener {
        fun onTuned(position: Int) {}
        fun onTuneFailed(position: Int) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun isEnabled(): Boolean = false

    fun isConnected(): Boolean = false

    fun canTune(position: Int): Boolean = false

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun tune(position: Int) {
        listeners.forEach { it.onTuneFailed(position) }
    }

    fun stop() {}

    fun release() {
        listeners.clear()
    }

    companion object {
        private val instance = DvbTuner()

        @JvmStatic
        fun get(): DvbTuner = instance
    }
}
