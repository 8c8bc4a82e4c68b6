package com.talnemex.iotmppdata

/** A message received on a subscribed topic (see [IotMqttInterface.subscribe]). */
data class MqttMessage(val topic: String, val message: String, val retained: Boolean = false)
