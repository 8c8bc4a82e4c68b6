/*
 * Maps content type keys to enum constants and each constant to its ContentIdentity.Type. fromKey
 * first tries an exact key match and then accepts singular spellings.
 */
package com.talnemex.v3.items

import app.android.keyed.Keyed

enum class ContentType(override val key: String) : Keyed {
    CHANNELS("channels"),
    MOVIES("movies"),
    SERIES("series"),
    AUDIOSHOWS("audio_shows"),
    RADIO_STATIONS("radio_stations"),
    PROGRAM_EVENTS("program_events"),
    NEWS("news");

    /**
     * The when has no else branch, so any new constant needs a branch here before the code
     * compiles.
     */
    val identityType: ContentIdentity.Type
        get() = when (this) {
            CHANNELS -> ContentIdentity.Type.CHANNEL
            MOVIES -> ContentIdentity.Type.MOVIE
            SERIES -> ContentIdentity.Type.SERIES
            AUDIOSHOWS -> ContentIdentity.Type.AUDIOSHOW
            RADIO_STATIONS -> ContentIdentity.Type.RADIO_STATION
            PROGRAM_EVENTS -> ContentIdentity.Type.EVENT
            NEWS -> ContentIdentity.Type.NEWS
        }

    companion object {
        /**
         * For example, "movie" misses the exact key "movies" and falls through to MOVIES. "news"
         * matches only exactly, and any unlisted string gives null.
         */
        fun fromKey(type: String) = values().find { it.key == type } ?: when (type) {
            "movie" -> MOVIES
            "series" -> SERIES
            "channel" -> CHANNELS
            "radio_station" -> RADIO_STATIONS
            "program_event" -> PROGRAM_EVENTS
            "audio_show" -> AUDIOSHOWS
            else -> null
        }
    }
}
