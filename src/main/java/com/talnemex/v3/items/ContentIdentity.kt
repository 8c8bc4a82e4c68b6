/*
 * Pairs a content id with its kind, so the same id string under two kinds gives two unequal
 * identities. The data class bases equality and hashing on both fields.
 */
package com.talnemex.v3.items

import java.io.Serializable

/**
 * Id and kind of a piece of content: what the router, the player and the caches are keyed by.
 */
data class ContentIdentity(
    val id: String,
    val type: Type
) : Serializable {

    enum class Type {
        CHANNEL,
        MOVIE,
        SERIES,
        EPISODE,
        EVENT,
        MATCH,
        HIGHLIGHT,
        AUDIOSHOW,
        AUDIOSHOW_PART,
        RADIO_STATION,
        NEWS,
        TRAILER
    }

    /**
     * Gives shortcuts for nine of the twelve kinds. HIGHLIGHT, RADIO_STATION and TRAILER have no
     * shortcut here and need the constructor.
     */
    companion object {
        fun channel(id: String) = ContentIdentity(id, Type.CHANNEL)

        fun movie(id: String) = ContentIdentity(id, Type.MOVIE)

        fun series(id: String) = ContentIdentity(id, Type.SERIES)

        fun episode(id: String) = ContentIdentity(id, Type.EPISODE)

        fun event(id: String) = ContentIdentity(id, Type.EVENT)

        fun match(id: String) = ContentIdentity(id, Type.MATCH)

        fun news(id: String) = ContentIdentity(id, Type.NEWS)

        fun audioshow(id: String) = ContentIdentity(id, Type.AUDIOSHOW)

        fun audioShowPart(id: String) = ContentIdentity(id, Type.AUDIOSHOW_PART)
    }
}
