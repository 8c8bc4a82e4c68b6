/*
 * Lists the device models the data layer recognises, each paired with a string key exposed through
 * WithKey. Serialization of the enum goes through IotModelSerializer instead of the default
 * enum-name form. Every constant passes its own key, so the empty default is not used by any entry
 * here.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.IotModelSerializer
import com.talnemex.iotmppdata.WithKey
import kotlinx.serialization.Serializable

@Serializable(with = IotModelSerializer::class)
enum class IotModel(override val key: String = "") : WithKey {

    KAIPULE_TEMPERATURE_HUMIDITY("kaipule.temp_hum"),
    KAIPULE_KEY_FOB("kaipule.key_fob"),
    /**
     * Kaipule alarm sensors share the kaipule.alarm_sensor. prefix, followed by the sensor type.
     */
    KAIPULE_IR_FENCE("kaipule.alarm_sensor.ir_fence"),
    KAIPULE_PIR_DETECTOR("kaipule.alarm_sensor.pir_detector"),
    KAIPULE_NATURAL_GAS_DETECTOR("kaipule.alarm_sensor.natural_gas_detector"),
    KAIPULE_PANIC_BUTTON("kaipule.alarm_sensor.panic_button"),
    KAIPULE_DOOR_SENSOR("kaipule.alarm_sensor.door_sensor"),
    KAIPULE_GLASS_BREAK_DETECTOR("kaipule.alarm_sensor.glass_break_detector"),
    KAIPULE_VIBRATION_SENSOR("kaipule.alarm_sensor.vibration_sensor"),
    KAIPULE_WATER_LEVEL_DETECTOR("kaipule.alarm_sensor.water_level_detector"),
    KAIPULE_HIGH_TEMPERATURE_SENSOR("kaipule.alarm_sensor.high_temperature_sensor"),
    KAIPULE_CO_ALARM("kaipule.alarm_sensor.co_alarm"),
    MOKO_PLUG("moko.plug"),
    BULB_GIEC("bulb.giec"),
    MOES_BLIND("moes.blind"),
    NORDIC_ENVIRONMENT_SENSOR("environment.nrf52.temp_hum"),
    NORDIC_ELECTRICITY_METER("nrf52.electricity_meter"),
    LIGHT_SENSOR_JAALEE("jaalee.illumination_temp_hum"),
    DANFOSS_ECO_THERMOSTAT("thermostat.danfoss_eco"),
    /**
     * Hub models share the hub. prefix.
     */
    ZIGBEE_HUB("hub.nordic.zigbee_bridge"),
    ESP32_HUB("hub.esp32"),
    JAALEE_ILLUMINATION_TEMP_HUM("jaalee.illumination_temp_hum"),
    LUMI_SENSOR_MAGNET("lumi.sensor_magnet"),
    LUMI_SENSOR_SWITCH("lumi.sensor_switch"),
    LUMI_SENSOR_HT("lumi.sensor_ht"),
    LUMI_PLUG("lumi.plug"),
    LUMI_CTRL_LN2_AQ1("lumi.ctrl_ln2.aq1"),
    LUMI_ILLUMINANCE("lumi.sen_ill.mgl01"),
    LUMI_SENSOR_MOTION("lumi.sensor_motion"),
    LUMI_WEATHER("lumi.weather"),
    LUMI_SENSOR_CUBE("lumi.sensor_cube.aqgl01"),
    /**
     * Keys are plain case-sensitive strings, so this upper-case spelling is part of the value.
     */
    SONOFF_BASICZBR3("SONOFF.BASICZBR3"),
    TZE200_ckud7u2l_TS0601("_TZE200_ckud7u2l.TS0601"),
    BULB_BLE_MESH("bulb.ble.mesh"),
    ZPHS01RELAY("zphs01_relay"),
    ZPHS01("zphs01"),
    SNOWFLAKE("snowflake"),
    _USER_THING("_user_thing"),
    RTSP_CAMERA("rtsp_camera"),
    /**
     * This carries the literal key undefined and is handled no differently from any other entry
     * here.
     */
    UNDEFINED("undefined")
}
