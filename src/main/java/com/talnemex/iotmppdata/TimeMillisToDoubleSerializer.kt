/*
 * Writes a millisecond time as fractional seconds and reads it back, rounding to the nearest
 * millisecond.
 */
package com.talnemex.iotmppdata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A time in milliseconds written as seconds with a fraction (SenML "bt"), e.g. 1500 <-> 1.5. */
object TimeMillisToDoubleSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.talnemex.iotmppdata.TimeMillisToDouble", PrimitiveKind.DOUBLE)

    /**
     * Dividing by 1000.0 keeps the fraction: 1234 ms is written as 1.234.
     */
    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeDouble(value / 1000.0)

    /**
     * Math.round absorbs floating error and rounds halves up: 1.2345 s becomes 1234.5 and then
     * 1235 ms.
     */
    override fun deserialize(decoder: Decoder): Long = Math.round(decoder.decodeDouble() * 1000)
}
