/*
 * Contract for an MQTT client that connects and stops, publishes text messages, and returns a
 * topic's messages as a Flow.
 */
package com.talnemex.iotmppdata

import kotlinx.coroutines.flow.Flow

interface IotMqttInterface {
    suspend fun connect()
    suspend fun stop()
    suspend fun subscribe(topic: String): Flow<MqttMessage>
    suspend fun unsubscribe(topic: String)
    suspend fun publish(topic: String, message: String, retained: Boolean)
}
