/*
 * Shared Json setup for IoT data that encodes default values and can decode schedule triggers
 * polymorphically.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.Trigger
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

object IotJson {
    val json = Json {
        // Nulls or unknown enum values in input fall back to the property's default where one
        // exists.
        coerceInputValues = true
        encodeDefaults = true
        serializersModule = SerializersModule {
            // Each schedule subclass is registered under both Trigger and Trigger.Schedule, so a
            // field of either type decodes.
            polymorphic(Trigger::class, Trigger.SchedulePeriod::class, Trigger.SchedulePeriod.serializer())
            polymorphic(Trigger::class, Trigger.ScheduleSun::class, Trigger.ScheduleSun.serializer())

            polymorphic(Trigger.Schedule::class, Trigger.SchedulePeriod::class, Trigger.SchedulePeriod.serializer())
            polymorphic(Trigger.Schedule::class, Trigger.ScheduleSun::class, Trigger.ScheduleSun.serializer())
        }
    }
}
