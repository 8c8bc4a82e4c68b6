/*
 * Serializes an enum that implements WithKey as a plain string: it writes each constant's key and,
 * on reading, finds the constant whose key matches.
 */
package com.talnemex.iotmppdata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class EnumSerializer<T>(
    private val values: Array<T>,
    private val defaultValue: T? = null
) : KSerializer<T> where T : Enum<T>, T : WithKey {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(this::class.simpleName!!, PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): T {
        val key = decoder.decodeString()
        // If no key matches, defaultValue is returned; with no default, error throws
        // IllegalStateException. For example, key "x" with no match and a null default fails with
        // "enum value x not found".
        return values.firstOrNull { it.key == key } ?: defaultValue
        ?: error("enum value $key not found")
    }

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeString(value.key)
    }
}
