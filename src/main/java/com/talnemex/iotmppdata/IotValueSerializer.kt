/*
 * Writes an IotValue as a bare JSON primitive and reads it back, choosing a number type on the way
 * in. In JSON, quoted strings, unquoted booleans and unquoted numbers are told apart; other
 * formats carry the value as text.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.IotValue
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * An [IotValue] as a bare JSON primitive: numbers stay numbers (Int, Long or Double), booleans
 * become 1/0, anything else is a string.
 */
object IotValueSerializer : KSerializer<IotValue> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.talnemex.iotmppdata.IotValue", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: IotValue) {
        val v = value.value
        if (encoder is JsonEncoder) {
            // Only Number values go out as JSON numbers; any other value is written as its
            // toString text inside a JSON string.
            encoder.encodeJsonElement(if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString()))
        } else {
            encoder.encodeString(v.toString())
        }
    }

    override fun deserialize(decoder: Decoder): IotValue {
        // Outside JSON the text is parsed as a number, so "42" comes back as Int 42.
        if (decoder !is JsonDecoder) return IotValue(parse(decoder.decodeString()) ?: "")
        val p = decoder.decodeJsonElement().jsonPrimitive
        // A quoted string stays text even when it looks numeric: "5" stays the string 5, not Int
        // 5.
        if (p.isString) return IotValue(p.content)
        // Unquoted true and false become Boolean values.
        p.booleanOrNull?.let { return IotValue(it) }
        // Unquoted numbers go through parse: 7 gives Int, 3000000000 gives Long, 2.5 gives Double.
        // A JSON null has content "null", which parses as none of these and stays a string.
        return IotValue(parse(p.content) ?: p.content)
    }

    /**
     * Int is tried first so that small whole numbers never become Long or Double.
     */
    private fun parse(s: String): Number? =
        s.toIntOrNull() ?: s.toLongOrNull() ?: s.toDoubleOrNull()
}
