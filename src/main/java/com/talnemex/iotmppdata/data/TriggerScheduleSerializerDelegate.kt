/*
 * Supplies a PolymorphicSerializer for Trigger.Schedule, so concrete schedule subclasses are
 * looked up in the serializers module at runtime.
 */
package com.talnemex.iotmppdata.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

private object TriggerScheduleSerializerDelegate : () -> KSerializer<Trigger.Schedule> {
    override operator fun invoke(): KSerializer<Trigger.Schedule> {
        return PolymorphicSerializer(Trigger.Schedule::class)
    }
}
