package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import kotlinx.serialization.Serializable

/** One point of a sensor chart: [value] at [timeMillis]. */
@Serializable
data class ChartPoint(val timeMillis: Long, val value: Double) : ISerializable
