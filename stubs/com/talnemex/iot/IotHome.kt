// Replaces: the per-account data the IoT service's cloud keeps (things, models, scenarios, rooms,
// screens, widgets, assets). Kept in memory for the life of the process; seeded per account.
package com.talnemex.iot

import com.talnemex.iotmppdata.IotDevice
import com.talnemex.iotmppdata.data.AssetItem
import com.talnemex.iotmppdata.data.IotModel
import com.talnemex.iotmppdata.data.IotValue
import com.talnemex.iotmppdata.data.MeasureData
import com.talnemex.iotmppdata.data.ModelItem
import com.talnemex.iotmppdata.data.RoomItem
import com.talnemex.iotmppdata.data.Scenario
import com.talnemex.iotmppdata.data.ScenarioCase
import com.talnemex.iotmppdata.data.Screen
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemType
import com.talnemex.iotmppdata.data.ThingModel
import com.talnemex.iotmppdata.data.Trigger
import com.talnemex.iotmppdata.data.Widget

/** One IoT account's home. */
class IotHome(val email: String) {
    val things = LinkedHashMap<String, Thing>()          // by hardwareId
    val devices = LinkedHashMap<String, IotDevice>()     // by hardwareId
    val scenarios = mutableListOf<Scenario>()
    val rooms = mutableListOf<RoomItem>()
    val screens = mutableListOf<Screen>()
    val widgets = LinkedHashMap<String, List<Widget>>()  // by screen id
    val assets = mutableListOf<AssetItem>()

    fun findThing(id: String): Thing? = things.values.firstOrNull { it.have(id) }

    fun findDevice(id: String): IotDevice? = findThing(id)?.let { devices[it.hardwareId] }

    fun addDevice(thing: Thing, device: IotDevice) {
        things[thing.hardwareId] = thing
        devices[thing.hardwareId] = device
    }

    companion object {
        private fun sensor(type: ThingItemType, units: String?, meta: MeasureData?) =
            ModelItem(type.key, ModelItem.Type.SENSOR, units, null, meta)

        private fun actuator(type: ThingItemType, units: String?, meta: MeasureData?) =
            ModelItem(type.key, ModelItem.Type.ACTUATOR, units, null, meta)

        private val onOff = MeasureData.DiscreteArray(
            listOf(MeasureData.ValueMeta(IotValue(0), "Off"), MeasureData.ValueMeta(IotValue(1), "On"))
        )
        private val battery = sensor(ThingItemType.BATTERY, "%", MeasureData.IntRange(0, 100, 1))

        /** The device models the stand-in cloud knows; a thing whose model is not here has none. */
        val models: Map<String, ThingModel> = listOf(
            ThingModel(
                IotModel.LUMI_WEATHER.key, "Temperature and humidity sensor", null, listOf(
                    sensor(ThingItemType.TEMPERATURE, "°C", MeasureData.FloatRange(-40f, 85f, 0.1f)),
                    sensor(ThingItemType.HUMIDITY, "%", MeasureData.FloatRange(0f, 100f, 1f)),
                    battery
                )
            ),
            ThingModel(
                IotModel.LUMI_PLUG.key, "Smart plug", null, listOf(
                    actuator(ThingItemType.ON_OFF, null, onOff),
                    sensor(ThingItemType.POWER, "W", MeasureData.FloatRange(0f, 2500f, 0.1f))
                )
            ),
            ThingModel(
                IotModel.BULB_GIEC.key, "Light bulb", null, listOf(
                    actuator(ThingItemType.ON_OFF, null, onOff),
                    actuator(ThingItemType.BRIGHTNESS, "%", MeasureData.IntRange(0, 100, 1)),
                    actuator(ThingItemType.COLOR_TEMPERATURE, "K", MeasureData.IntRange(2700, 6500, 100))
                )
            ),
            ThingModel(
                IotModel.LUMI_SENSOR_MAGNET.key, "Door sensor", null, listOf(
                    sensor(
                        ThingItemType.CONTACT, null, MeasureData.DiscreteArray(
                            listOf(MeasureData.ValueMeta(IotValue(0), "Closed"), MeasureData.ValueMeta(IotValue(1), "Open"))
                        )
                    ),
                    battery
                )
            )
        ).associateBy { it.id }

        /** Accounts that exist in the stand-in cloud from the start (the stand-in's demo user). */
        val seededAccounts = setOf("demo@example.com", "79990000001@users.example")

        /** A new account's home: the demo accounts get a furnished one, any other an empty one. */
        fun create(email: String): IotHome = IotHome(email).apply { if (email in seededAccounts) furnish() }

        private fun IotHome.furnish() {
            rooms += RoomItem("Living room", "room-1")
            rooms += RoomItem("Kitchen", "room-2")
            val n = email.hashCode().toUInt().toString(16)
            fun thing(no: Int, model: IotModel, name: String, room: String?, state: Thing.State) =
                Thing("thing-$n-$no", "hw-$n-$no", name, model.key, room, state)
            // These readings stay as given. A simulated device changes an item only when its set
            // is called or an actuator action runs, and this one has no actuators. A real sensor,
            // by contrast, keeps reporting new values.
            addDevice(
                thing(1, IotModel.LUMI_WEATHER, "Living room climate", "room-1", Thing.State.ADDED),
                SimulatedDevice(
                    "hw-$n-1", IotModel.LUMI_WEATHER,
                    mapOf(ThingItemType.TEMPERATURE to IotValue(21.5), ThingItemType.HUMIDITY to IotValue(45), ThingItemType.BATTERY to IotValue(87)),
                    emptySet(), Thing.State.ADDED
                )
            )
            addDevice(
                thing(2, IotModel.LUMI_PLUG, "Kettle plug", "room-2", Thing.State.ADDED),
                SimulatedDevice(
                    "hw-$n-2", IotModel.LUMI_PLUG,
                    mapOf(ThingItemType.ON_OFF to IotValue(0), ThingItemType.POWER to IotValue(0.0)),
                    setOf(ThingItemType.ON_OFF), Thing.State.ADDED
                )
            )
            addDevice(
                thing(3, IotModel.BULB_GIEC, "Ceiling light", "room-1", Thing.State.ADDED),
                SimulatedDevice(
                    "hw-$n-3", IotModel.BULB_GIEC,
                    mapOf(ThingItemType.ON_OFF to IotValue(1), ThingItemType.BRIGHTNESS to IotValue(80), ThingItemType.COLOR_TEMPERATURE to IotValue(4000)),
                    setOf(ThingItemType.ON_OFF, ThingItemType.BRIGHTNESS, ThingItemType.COLOR_TEMPERATURE), Thing.State.ADDED
                )
            )
            addDevice(
                thing(4, IotModel.LUMI_SENSOR_MAGNET, "Door sensor", null, Thing.State.DISCOVERED),
                SimulatedDevice(
                    "hw-$n-4", IotModel.LUMI_SENSOR_MAGNET,
                    mapOf(ThingItemType.CONTACT to IotValue(0), ThingItemType.BATTERY to IotValue(95)),
                    emptySet()
                )
            )
            screens += Screen("screen-1", "Home")
            widgets["screen-1"] = listOf(
                Widget(
                    "widget-1", "Living room climate", null, null, Widget.Layout.LINECHART, "thing-$n-1",
                    listOf(
                        Widget.Element(Widget.Placement.BIG_NUMBER, "Temperature", null, ThingItemType.TEMPERATURE.key),
                        Widget.Element(Widget.Placement.SMALL_NUMBER, "Humidity", null, ThingItemType.HUMIDITY.key)
                    ),
                    emptyList()
                ),
                Widget(
                    "widget-2", "Kettle plug", null, null, Widget.Layout.SWITCH, "thing-$n-2",
                    listOf(Widget.Element(Widget.Placement.SWITCH, null, null, ThingItemType.ON_OFF.key)),
                    listOf(Widget.Action(Widget.ActionType.ONOFF, null, ThingItemType.ON_OFF.key))
                ),
                Widget(
                    "widget-3", "Ceiling light", null, null, Widget.Layout.SWITCH, "thing-$n-3",
                    listOf(Widget.Element(Widget.Placement.SWITCH, null, null, ThingItemType.ON_OFF.key)),
                    listOf(Widget.Action(Widget.ActionType.ONOFF, null, ThingItemType.ON_OFF.key))
                )
            )
            scenarios += Scenario(
                "scenario-$n-1", "Scenario 1", Scenario.State.DISABLED, Scenario.Runtime.SERVER,
                listOf(
                    ScenarioCase(
                        Trigger.Condition(
                            Trigger.Function.MORE,
                            listOf(Trigger.Argument.Thing("thing-$n-1", ThingItemType.TEMPERATURE.key), Trigger.Argument.Value(IotValue(25)))
                        ),
                        listOf(ScenarioCase.ActionItem("thing-$n-2", ThingItemType.ON_OFF.key, IotValue(0)))
                    )
                ),
                1
            )
        }
    }
}
