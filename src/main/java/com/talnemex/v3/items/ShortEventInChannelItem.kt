/*
 * Holds one event shown within a channel: an id, a name and its start and end times, serializable
 * for passing between screens. Equality and hashing are hand-written over all four fields.
 */
package com.talnemex.v3.items

import java.io.Serializable
import java.util.Date

class ShortEventInChannelItem(
    private val id: String,
    val name: String,
    val startAt: Date,
    val endAt: Date
) : Serializable {
    /**
     * An empty named companion object, which extension functions can target as
     * ShortEventInChannelItem.Factory.
     */
    companion object Factory

    /**
     * The private id still takes part. Date fields compare by their millisecond instant.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortEventInChannelItem) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (startAt != other.startAt) return false
        if (endAt != other.endAt) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + startAt.hashCode()
        result = 31 * result + endAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "ShortEventInChannelItem(id=$id, name=$name, startAt=$startAt, endAt=$endAt)"
    }
}
