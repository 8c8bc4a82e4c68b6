package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A device of the user's home: [id] in the IoT cloud, [hardwareId] of the device itself, [model]
 * the key of its [ThingModel].
 */
@Serializable
data class Thing(
    val id: String,
    @SerialName("hardware_id") val hardwareId: String,
    val name: String? = null,
    val model: String? = null,
    @SerialName("room_id") val roomId: String? = null,
    val state: State = State.DISCOVERED
) : ISerializable {

    /** True when [id] names this thing, by either of its ids. */
    fun have(id: String): Boolean = this.id == id || hardwareId == id

    @Serializable
    enum class State : ISerializable {
        /** Found nearby, not yet added to the home. */
        @SerialName("discovered") DISCOVERED,
        @SerialName("added") ADDED,
        @SerialName("deleted") DELETED;

        fun isDiscovered() = this == DISCOVERED
        fun isAdded() = this == ADDED
        /** A discovered or added device sends its values; a deleted one does not. */
        fun isConnectable() = this != DELETED
    }
}
