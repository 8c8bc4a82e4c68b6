/*
 * Holds a serializable topic description: a template string, a Type and a Kind. In serialized form
 * the kind field is named "object", and each enum constant uses a lowercase name, such as "events"
 * for ITEMS and "commands" for ACTIONS.
 */
package com.talnemex.iotmppdata.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Topic(val template: String, val type: Type, @SerialName("object") val kind: Kind) {
    @Serializable
    enum class Type {
        @SerialName("events")
        ITEMS,

        @SerialName("commands")
        ACTIONS,

        @SerialName("state")
        STATE,

        @SerialName("unknown")
        UNKNOWN
    }

    @Serializable
    enum class Kind {
        @SerialName("thing")
        THING,

        @SerialName("scenario")
        SCENARIO,

        @SerialName("room")
        ROOM,

        @SerialName("unknown")
        UNKNOWN
    }
}
