// Replaces: the devices of the IoT service's own SDK (a real sensor, plug or bulb reached over
// MQTT/Zigbee/BLE). A device here keeps its item values in memory and applies actions to its
// actuator items at once.
package com.talnemex.iot

import com.talnemex.iotmppdata.IotDevice
import com.talnemex.iotmppdata.data.IotModel
import com.talnemex.iotmppdata.data.IotValue
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemType
import com.talnemex.iotmppdata.data.ThingItemValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A device with [values]; the [actuators] among them take actions (IotDevice.handleActions). */
class SimulatedDevice(
    hardwareId: String,
    model: IotModel,
    values: Map<ThingItemType, IotValue>,
    actuators: Set<ThingItemType>,
    state: Thing.State = Thing.State.DISCOVERED
) : IotDevice(hardwareId, model) {

    private val history = MutableStateFlow<Map<String, List<ThingItemValue>>>(emptyMap())

    init {
        this.state = state
        items.putAll(values)
        actuators.forEach { type -> actions[type] = { value -> set(type, value) } }
        val now = System.currentTimeMillis()
        values.forEach { (type, value) -> record(type, value, now) }
        pushItems(now)
    }

    /** Sets one item, as a report from the device would, and pushes the new values. */
    @Synchronized
    fun set(type: ThingItemType, value: IotValue) {
        val now = System.currentTimeMillis()
        items[type] = value
        record(type, value, now)
        pushItems(now)
    }

    fun value(type: ThingItemType): IotValue? = items[type]

    /** The last [HISTORY_SIZE] values of [itemId], oldest first, each with its time. */
    fun observeHistory(): StateFlow<Map<String, List<ThingItemValue>>> = history

    private fun record(type: ThingItemType, value: IotValue, time: Long) {
        val id = type.key
        val list = (history.value[id] ?: emptyList()) + ThingItemValue(id, value, time)
        history.value = history.value + (id to list.takeLast(HISTORY_SIZE))
    }

    companion object {
        const val HISTORY_SIZE = 100
    }
}
