/*
 * Builds a sealed-class serializer for Trigger.Argument that knows exactly three subclasses:
 * Value, Array and Thing.
 */
package com.talnemex.iotmppdata.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

@OptIn(InternalSerializationApi::class)
internal object TriggerArgumentSerializerDelegate : () -> KSerializer<Trigger.Argument> {
    override fun invoke(): KSerializer<Trigger.Argument> = run {
        // Subclasses and serializers are paired by array position, so a new Argument subclass
        // needs entries at the same index in both arrays. The string is the serial name of the
        // base type.
        SealedClassSerializer(
            "com.talnemex.iotmppdata.data.Trigger.Argument",
            Trigger.Argument::class,
            arrayOf(
                Trigger.Argument.Value::class,
                Trigger.Argument.Array::class,
                Trigger.Argument.Thing::class
            ),
            arrayOf(
                Trigger.Argument.Value.serializer(),
                Trigger.Argument.Array.serializer(),
                Trigger.Argument.Thing.serializer()
            )
        )
    }
}
