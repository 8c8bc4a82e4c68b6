package com.talnemex.iotmppdata.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The items a device reports or accepts; the @SerialName of each constant is its item id
 * (IotDevice looks the constants up by it).
 */
@Serializable
enum class ThingItemType {
    @SerialName("battery") BATTERY,
    @SerialName("temperature") TEMPERATURE,
    @SerialName("target_temperature") TARGET_TEMPERATURE,
    @SerialName("humidity") HUMIDITY,
    @SerialName("pressure") PRESSURE,
    @SerialName("illuminance") ILLUMINANCE,
    @SerialName("co2") CO2,
    @SerialName("on_off") ON_OFF,
    @SerialName("brightness") BRIGHTNESS,
    @SerialName("color") COLOR,
    @SerialName("color_temperature") COLOR_TEMPERATURE,
    @SerialName("position") POSITION,
    @SerialName("power") POWER,
    @SerialName("voltage") VOLTAGE,
    @SerialName("current") CURRENT,
    @SerialName("energy") ENERGY,
    @SerialName("motion") MOTION,
    @SerialName("contact") CONTACT,
    @SerialName("alarm") ALARM,
    @SerialName("water_leak") WATER_LEAK,
    @SerialName("gas") GAS,
    @SerialName("smoke") SMOKE,
    @SerialName("vibration") VIBRATION,
    @SerialName("key") KEY,
    @SerialName("rssi") RSSI;

    /** The item id: this constant's @SerialName. */
    val key: String
        get() = ThingItemType::class.java.getField(name).getAnnotation(SerialName::class.java)!!.value
}
