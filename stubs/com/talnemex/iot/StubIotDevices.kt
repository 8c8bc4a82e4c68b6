// Replaces: the IoT service SDK's device manager (IotDevicesInterface): the signed-in account's
// things with their models, item values, actions and value history, in memory.
package com.talnemex.iot

import com.talnemex.iotmppdata.IotDevice
import com.talnemex.iotmppdata.IotDevicesInterface
import com.talnemex.iotmppdata.data.LocalThingItem
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Things of the signed-in account; a thing has a model when the cloud knows its model key. */
class StubIotDevices : IotDevicesInterface {
    private val flow = MutableStateFlow<List<LocalThingItem>>(emptyList())
    private var home: IotHome? = null

    override val devicesMap: Map<String, LocalThingItem>
        get() = flow.value.associateBy { it.thing.hardwareId }

    override fun observeDevices(): StateFlow<List<LocalThingItem>> = flow

    override suspend fun clear() = synchronized(this) {
        home?.let { h -> h.devices.values.forEach { it.onRemoved() }; h.devices.clear(); h.things.clear() }
        publish()
    }

    /** A device found nearby joins the home as discovered. */
    @Synchronized
    override fun add(device: IotDevice) {
        val h = home ?: return
        h.addDevice(h.things[device.hardwareId] ?: Thing(device.hardwareId, device.hardwareId, null, device.model.key), device)
        publish()
    }

    @Synchronized
    override fun remove(hardwareId: String) {
        val h = home ?: return
        h.things.remove(hardwareId)
        h.devices.remove(hardwareId)?.onRemoved()
        publish()
    }

    @Synchronized
    override fun observeItems(hardwareId: String): StateFlow<List<ThingItemValue>> =
        home?.findDevice(hardwareId)?.observeItems() ?: MutableStateFlow(emptyList())

    /** The values run through the device's actions; the device then reports the new values. */
    @Synchronized
    override fun applyAction(hardwareId: String, items: List<ThingItemValue>, local: Boolean) {
        home?.findDevice(hardwareId)?.handleActions(items)
    }

    /** Stores the thing's new name, room or state; a deleted thing leaves the home. */
    override suspend fun updateThing(thing: Thing): Boolean = synchronized(this) {
        val h = home ?: return false
        val old = h.findThing(thing.id) ?: h.findThing(thing.hardwareId) ?: return false
        if (thing.state == Thing.State.DELETED) {
            h.things.remove(old.hardwareId)
            h.devices.remove(old.hardwareId)?.onRemoved()
        } else {
            h.things[old.hardwareId] = thing.copy(hardwareId = old.hardwareId)
            h.devices[old.hardwareId]?.onState(thing.state)
        }
        publish()
        return true
    }

    override fun observeItemLastValues(thingId: String, itemId: String): Flow<List<ThingItemValue>> {
        val device = synchronized(this) { home?.findDevice(thingId) }
        return when (device) {
            is SimulatedDevice -> device.observeHistory().map { it[itemId] ?: emptyList() }.distinctUntilChanged()
            null -> MutableStateFlow(emptyList())
            else -> device.observeItems().map { items -> items.filter { it.itemId == itemId } }
        }
    }

    @Synchronized
    internal fun reload(home: IotHome?) {
        this.home = home
        publish()
    }

    private fun publish() {
        val h = home
        flow.value = h?.things?.values?.map { thing ->
            LocalThingItem(thing, thing.model?.let { IotHome.models[it] }, h.devices.containsKey(thing.hardwareId))
        } ?: emptyList()
    }
}
