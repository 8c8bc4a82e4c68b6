/*
 * Builds the serializer for the Trigger hierarchy. AndOperator, OrOperator and Condition use their
 * generated serializers. Schedule is handled polymorphically, so its concrete subclasses must be
 * registered in the serializers module.
 */
package com.talnemex.iotmppdata.data

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SealedClassSerializer

@OptIn(InternalSerializationApi::class)
internal object TriggerSerializerDelegate : () -> KSerializer<Trigger> {
    override operator fun invoke(): KSerializer<Trigger> {
        // Classes and serializers are matched by index, so the arrays must keep the same length
        // and order.
        return SealedClassSerializer(
            "com.talnemex.iotmppdata.data.Trigger",
            Trigger::class,
            arrayOf(
                Trigger.AndOperator::class,
                Trigger.OrOperator::class,
                Trigger.Condition::class,
                Trigger.Schedule::class
            ),
            arrayOf(
                Trigger.AndOperator.serializer(),
                Trigger.OrOperator.serializer(),
                Trigger.Condition.serializer(),
                PolymorphicSerializer(Trigger.Schedule::class)
            )
        )
    }
}
