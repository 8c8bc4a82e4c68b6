/*
 * Describes a measurement's allowed values as a float or int range with a step, a list of labeled
 * discrete values, or a named event carrying one value; the sealed subtypes serialize
 * polymorphically, tagged by their serial names.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.IotValueSerializer
import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class MeasureData : ISerializable {

    @Serializable
    @SerialName("float_range")
    data class FloatRange(val min: Float, val max: Float, val step: Float) : MeasureData()

    @Serializable
    @SerialName("int_range")
    data class IntRange(val min: Int, val max: Int, val step: Int) : MeasureData()

    @Serializable
    @SerialName("array")
    data class DiscreteArray(val hints: List<ValueMeta>) : MeasureData() {
        /**
         * Matches by equals and returns the first hint found, or null when none matches or hints
         * is empty.
         */
        fun findValue(value: IotValue): ValueMeta? = hints.find { it.value == value }
    }

    @Serializable
    @SerialName("event")
    data class Event(
        @SerialName("event_name")
        val name: String,
        @Serializable(with = IotValueSerializer::class)
        @SerialName("event_value")
        val value: IotValue
    ) : MeasureData()

    /**
     * In serialized form the value sits under "key" and the display name under "value".
     */
    @Serializable
    data class ValueMeta(
        @Serializable(with = IotValueSerializer::class)
        @SerialName("key")
        val value: IotValue,
        @SerialName("value")
        val name: String,
        @SerialName("icon")
        val iconId: String? = null
    ) {
        /**
         * Resolved once on first access and null when iconId is null; as a delegated property it
         * is not serialized.
         */
        val iconUrl: String? by lazy {
            iconId?.let { IotApi.User.getAssetIconUrl(it) }
        }
    }
}
