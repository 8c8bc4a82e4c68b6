/*
 * Contract for reading a device item's history either as chart points or as recent event values,
 * both returned as Flows limited by a count.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.ChartPoint
import com.talnemex.iotmppdata.data.ThingItemValue
import kotlinx.coroutines.flow.Flow

interface IotSensorManagerInterface {
    fun collectChartData(deviceId: String, itemId: String, mode: Int, count: Int): Flow<List<ChartPoint>>
    fun collectEventValues(deviceId: String, itemId: String, count: Int): Flow<List<ThingItemValue>>

    companion object {
        // Named values for the count arguments above.
        const val WIDGET_EVENTS_COUNT = 3
        const val WIDGET_CHARTS_COUNT = 25
        const val DETAILS_MODE_COUNT = 100
    }
}
