/*
 * List extensions that add or replace conditions and schedules in a trigger list. Each one returns
 * either the receiver unchanged or a new list.
 */
package com.talnemex.iotmppdata.data

fun List<Trigger>.plusIfNotExist(newCondition: Trigger.Condition): List<Trigger> {
    return when {
        // Matching uses equals; if a match exists, the receiver itself is returned.
        this.any { it == newCondition } -> this
        else -> this.toMutableList().apply { add(newCondition) }
    }
}

/** Replaces [previous] by [condition], or drops it when [condition] is null. */
fun List<Trigger>.mapWithReplace(previous: Trigger.Condition, condition: Trigger.Condition?): List<Trigger> {
    return this.mapNotNull {
        when {
            // Non-condition triggers pass through unchanged, and every condition equal to previous
            // is replaced or dropped.
            it !is Trigger.Condition -> it
            it == previous -> condition
            else -> it
        }
    }
}

fun List<Trigger>.plusOrReplace(schedule: Trigger.Schedule): List<Trigger> {
    return when (this.any { it is Trigger.Schedule }) {
        // Every schedule entry is swapped for the new one in place. If there is none, the schedule
        // is appended at the end.
        true -> this.map { if (it is Trigger.Schedule) schedule else it }
        else -> this.toMutableList().apply { add(schedule) }
    }
}
