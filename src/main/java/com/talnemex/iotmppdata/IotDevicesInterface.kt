/*
 * Contract for a registry of local devices keyed by hardware id: devices are added and removed,
 * their item values and last values are observed, and actions are applied to them. updateThing
 * reports success as a Boolean.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.LocalThingItem
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IotDevicesInterface {
    val devicesMap: Map<String, LocalThingItem>
    suspend fun clear()
    fun observeDevices(): StateFlow<List<LocalThingItem>>
    fun add(device: IotDevice)
    fun remove(hardwareId: String)

    fun observeItems(hardwareId: String): StateFlow<List<ThingItemValue>>
    fun applyAction(hardwareId: String, items: List<ThingItemValue>, local: Boolean = true)
    suspend fun updateThing(thing: Thing): Boolean
    fun observeItemLastValues(thingId: String, itemId: String): Flow<List<ThingItemValue>>
}
