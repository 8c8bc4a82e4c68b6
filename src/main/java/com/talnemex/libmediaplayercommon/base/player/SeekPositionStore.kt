/*
 * Keeps a per-content resume position as JSON in a string preference, with both the server's last
 * position and the last locally saved one, each with its time. loadPosition creates or refreshes
 * the record and returns the newer position, while savePosition only updates a record that already
 * exists.
 */
package com.talnemex.libmediaplayercommon.base.player

import com.google.gson.Gson
import app.android.preferences.StringPreference

object SeekPositionStore {

    private val gson = Gson()

    private fun now(): Long = System.currentTimeMillis()

    fun loadPosition(contentId: String, serverPosition: Int): Int {
        // If reading or parsing fails, the catch builds a fresh record from the server position,
        // stamped with the current time.
        val pref = StringPreference("seek_position$contentId", "")
        val stored = try {
            gson.fromJson(pref.value, PositionData::class.java)
                    .apply {
                        // The server time is refreshed only when the server value changed, so
                        // repeated loads don't outrank a newer local save.
                        if (this.serverPosition != serverPosition) {
                            this.serverPosition = serverPosition
                            this.serverTime = now()
                        }
                    }
        } catch (throwable: Throwable) {
            PositionData(serverPosition, now(), 0, 0)
        }
        return try {
            pref.value = gson.toJson(stored)
            // Example: server 100 at t=1000 and local 250 at t=2000 returns 250, but a changed
            // server value of 300 is stamped now and wins.
            if (stored.localTime > stored.serverTime) {
                stored.localPosition
            } else {
                stored.serverPosition
            }
        } catch (throwable: Throwable) {
            0
        }
    }

    fun savePosition(contentId: String, position: Int) {
        try {
            val pref = StringPreference("seek_position$contentId", "")
            if (pref.value.isNotEmpty()) {
                val stored = gson.fromJson(pref.value, PositionData::class.java)
                stored.localPosition = position
                stored.localTime = now()
                pref.value = gson.toJson(stored)
            }
        } catch (throwable: Throwable) {
            // Unreadable stored data is ignored
        }
    }

    fun clearPosition(contentId: String, position: Int) {
        // A positive position leaves the record in place.
        if (position <= 0) {
            StringPreference("seek_position$contentId").setValue(null)
        }
    }

    private data class PositionData(var serverPosition: Int = 0,
                                    var serverTime: Long = 0,
                                    var localPosition: Int = 0,
                                    var localTime: Long = 0)
}
