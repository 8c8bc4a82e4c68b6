/*
 * Provides a process-wide facade over three pluggable backends for devices, scenarios and the user
 * manager, each held in a nullable field that init or setInstance fills. When a backend is unset,
 * every accessor falls back to an empty list or map, null, false or a new MutableStateFlow.
 * Nothing else holds those fallback flows, so they never change and will not pick up a backend
 * registered later. The derived flows filter or combine the backend streams, and the top-level
 * functions join device, scenario and user data.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.IotUserItem
import com.talnemex.iotmppdata.data.LocalThingItem
import com.talnemex.iotmppdata.data.RoomItem
import com.talnemex.iotmppdata.data.Scenario
import com.talnemex.iotmppdata.data.ScenarioCase
import com.talnemex.iotmppdata.data.Screen
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemType
import com.talnemex.iotmppdata.data.ThingItemValue
import com.talnemex.iotmppdata.data.Widget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

object IotApi {
    object Devices {
        private var instance: IotDevicesInterface? = null

        fun init(instance: IotDevicesInterface) = setInstance(instance)
        fun setInstance(instance: IotDevicesInterface?) {
            this.instance = instance
        }

        fun getInstance() = instance

        /**
         * Apply thing state changes ([action]) to selected [thingId]
         */
        fun applyAction(thingId: String, vararg action: ThingItemValue, isUserAction: Boolean = true) {
            // The vararg becomes a list, so a call with no actions still forwards an empty list;
            // without a backend the call is dropped.
            instance?.applyAction(thingId, action.toList(), isUserAction)
        }

        fun observeThings(): StateFlow<List<LocalThingItem>> = instance?.observeDevices() ?: MutableStateFlow(emptyList())

        /**
         * Reads the current value of the StateFlow that observeThings exposes, so later changes
         * are not seen.
         */
        fun getDevices(): List<LocalThingItem> = instance?.observeDevices()?.value ?: emptyList()

        fun getDevicesMap(): Map<String, LocalThingItem> = instance?.devicesMap ?: emptyMap()

        fun getDevice(hardwareId: String): LocalThingItem? = instance?.devicesMap?.get(hardwareId)

        /**
         * Emits the first device whose thing answers have(id), or null while none matches.
         */
        fun observeThing(id: String) = observeThings().map { it.find { it.thing.have(id) } }

        fun getDeviceById(id: String): LocalThingItem? = getDevices().find { it.thing.have(id) }

        /**
         * Tests the item's own state, while observeAdded tests thing.state.
         */
        fun getAddedDevices() = getDevices().filter { it.state.isAdded() }.toList()

        fun observeAdded() = observeThings().map { list -> list.filter { it.thing.state.isAdded() } }

        /**
         * A device counts only if it is both discovered and online.
         */
        fun observeDiscovered() = observeThings().map { list -> list.filter { it.state.isDiscovered() && it.isOnline() } }

        fun observeItems(thingId: String) = instance?.observeItems(thingId)

        fun observeItemLastValues(thingId: String, itemId: String): Flow<List<ThingItemValue>> = instance?.observeItemLastValues(thingId, itemId) ?: flowOf(emptyList())

        /**
         * With no backend, observeItems yields null, so a single null is emitted.
         */
        fun observeItem(thingId: String, itemId: String) = observeItems(thingId)?.map { it.firstOrNull { it.itemId == itemId } } ?: flowOf(null)

        suspend fun updateThing(thing: Thing): Boolean? = instance?.updateThing(thing)

        /**
         * Emits null whenever the battery item, its value or its numeric form is missing;
         * otherwise the number is converted with toInt.
         */
        fun observeBattery(thingId: String): Flow<Int?> =
            observeItem(itemId = ThingItemType.BATTERY.key, thingId = thingId).map { it?.value?.asNumber()?.toInt() }
    }

    object Scenarios {
        private var instance: IotScenariosInterface? = null

        fun init(instance: IotScenariosInterface) = setInstance(instance)

        fun setInstance(instance: IotScenariosInterface?) {
            this.instance = instance
        }

        fun getInstance(): IotScenariosInterface? = instance

        fun observeScenarios(): StateFlow<List<Scenario>> = instance?.scenarios ?: MutableStateFlow(emptyList())

        /**
         * The runtime is always CLIENT here, whereas addOrUpdateScenario keeps the scenario's own
         * runtime.
         */
        suspend fun updateScenario(id: String?, name: String? = null, state: Scenario.State? = null, cases: List<ScenarioCase>? = null): Boolean? =
            instance?.addOrUpdateScenario(id, name, state, Scenario.Runtime.CLIENT, cases)

        suspend fun addOrUpdateScenario(scenario: Scenario) = instance?.addOrUpdateScenario(scenario.id, scenario.name, scenario.state, scenario.runtime, scenario.cases)

        /**
         * Passes a null id and a null state, with the single case wrapped in a list.
         */
        suspend fun createScenario(name: String? = null, c: ScenarioCase): Boolean? =
            instance?.addOrUpdateScenario(null, name, null, Scenario.Runtime.CLIENT, listOf(c))

        suspend fun deleteScenario(id: String?): Boolean? = instance?.deleteScenario(id)
    }

    object User {
        /**
         * Kept internal so that the top-level isMqttOnline can read it.
         */
        internal var instance: IotUserManagerInterface? = null

        fun init(instance: IotUserManagerInterface) {
            this.instance = instance
        }

        fun getAssetIconUrl(iconId: String): String? = instance?.getAssetIconUrl(iconId)

        fun getRooms(): StateFlow<List<RoomItem>> = instance?.rooms ?: MutableStateFlow(emptyList())

        fun getScreens(): StateFlow<List<Screen>> = instance?.screens ?: MutableStateFlow(emptyList())

        fun getWidgets(screenId: String): StateFlow<List<Widget>> = instance?.getWidgets(screenId) ?: MutableStateFlow(emptyList())

        /**
         * When there are no screens, an empty widget list is emitted for that screen set.
         * Each new screens value drops the previous combination.
         */
        fun observeAllWidgets() = getScreens().flatMapLatest { screens ->
            if (screens.isEmpty()) flowOf(emptyList<Widget>()) else
            combine(screens.map { getWidgets(it.id) }) {
                // combine delivers one widget list per screen, in screen order, and flatten merges
                // them, so screens with 2 and 3 widgets give 5.
                it.toList().flatten()
            }
        }

        fun isAuthorized() = instance?.isAuthorized() ?: false

        suspend fun signIn(user: IotUserItem?) = instance?.signIn(user)

        suspend fun signInOrUp(user: IotUserItem?) = instance?.signInOrUp(user)

        /**
         * Signing out is done as signIn with a null user.
         */
        suspend fun signOut() = instance?.signIn(null)
    }

    fun isMqttOnline(): StateFlow<Boolean> = User.instance?.isMqttOnline() ?: MutableStateFlow(false)

    /**
     * True once any device has a non-null model, and distinctUntilChanged emits only when that
     * answer flips.
     */
    fun observeIotAvailability() = IotApi.Devices.observeThings()
        .map { dev -> dev.any { it.model != null } }
        .distinctUntilChanged()

    /**
     * Waits until the device exists. Each new device value restarts the scenario subscription,
     * which pairs the device with the scenarios whose uniqueThingIds include any id it has. If the
     * device vanishes, the null is dropped, so the last pair remains.
     */
    fun observeThingAndAssociatedScenarios(id: String) = Devices.observeThing(id).filterNotNull().flatMapLatest { item ->
        Scenarios.observeScenarios().map { s -> item to s.filter { it.uniqueThingIds.any { item.thing.have(it) } } }
    }
}
