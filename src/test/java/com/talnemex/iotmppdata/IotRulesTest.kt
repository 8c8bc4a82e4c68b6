/*
 * Checks the IoT data rules without any UI. A nested trigger tree must survive encoding to JSON,
 * decoding through IotJson.json and encoding again, unchanged. DaysOfWeek is built from Week keys
 * and probed by toggling. The device lists of IotApi are read after IotCloud is installed and
 * opened, and availability is read on both sides of close.
 */
package com.talnemex.iotmppdata

import com.talnemex.iot.IotCloud
import com.talnemex.iotmppdata.data.DaysOfWeek
import com.talnemex.iotmppdata.data.DaysOfWeek.Week
import com.talnemex.iotmppdata.data.IotValue
import com.talnemex.iotmppdata.data.Trigger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the IoT data layer carries: trigger and schedule JSON, days of the week, the device filters. */
class IotRulesTest {
    @Test
    fun triggersAndSchedulesSurviveAJsonRoundTrip() {
        val weekdays = DaysOfWeek(Week.WEEKDAYS.key)
        // The tree has an AND of a condition (a thing's temperature at least 21.5) and an OR of
        // two schedules: a period from 8 * 3600 = 28800 s to 23 * 3600 = 82800 s, and a sun
        // schedule with offset -600.
        val trigger = Trigger.AndOperator(listOf(
            Trigger.Condition(Trigger.Function.MOREEQ, listOf(Trigger.Argument.Thing("t-1", "temperature"), Trigger.Argument.Value(IotValue(21.5)))),
            Trigger.OrOperator(listOf(
                Trigger.SchedulePeriod(weekdays, 8 * 3600, 23 * 3600),
                Trigger.ScheduleSun(DaysOfWeek(Week.WEEKEND.key), Trigger.SunEvent.SUNSET_TO_SUNRISE, -600)))))
        val json = trigger.toJson()
        assertTrue(json, json.contains("\"type\":\"and\"") && json.contains("\"scheduleSun\""))
        val back = IotJson.json.decodeFromString<Trigger>(json)
        // Equal strings show that decoding and encoding again loses nothing for any of these node
        // kinds.
        assertEquals(json, back.toJson())
        assertEquals(listOf("t-1" to "temperature"), back.presentedItems)
        assertEquals(2, back.getSchedules().size)
        // The schedules come back in the order they had inside the OR.
        assertTrue(back.getSchedules()[0].isIntervalTime() && back.getSchedules()[1].isSunset())

        // A schedule with a single time, 7 * 3600 = 25200 s, must decode as an exact time rather
        // than as an interval.
        val once = Trigger.SchedulePeriod.createScheduleOnce(weekdays, 7 * 3600)
        val onceBack = Trigger.fromJson(once.toJson())
        assertTrue(onceBack.isExactTime())
        assertEquals(once.toJson(), onceBack.toJson())
        assertTrue(Trigger.fromJson(Trigger.SchedulePeriod.SCHEDULE_DEFAULT.toJson()).isDefaultSchedule)
    }

    @Test
    fun daysOfWeek() {
        val weekend = DaysOfWeek(Week.WEEKEND.key)
        assertEquals(listOf(Week.SATURDAY, Week.SUNDAY), weekend.toList())
        assertTrue(weekend.contains(Week.SUNDAY))
        assertFalse(weekend.contains(Week.MONDAY))
        // Toggling adds Monday, and toList keeps week order, so Monday comes first.
        assertEquals(listOf(Week.MONDAY, Week.SATURDAY, Week.SUNDAY), weekend.toggle(Week.MONDAY).toList())
        assertTrue(weekend.toggle(Week.SATURDAY).toggle(Week.SUNDAY).empty())
        assertEquals("everyday", DaysOfWeek(Week.ALL_WEEK.key).toString())
        // next and previous wrap round the ends of the week.
        assertEquals(Week.MONDAY.key, Week.next(Week.SUNDAY.key))
        assertEquals(Week.SUNDAY.key, Week.previous(Week.MONDAY.key))
    }

    @Test
    fun deviceFiltersOfIotApi() = runBlocking {
        IotCloud.install()
        IotCloud.open("demo@example.com", create = false)
        assertEquals(listOf("Living room climate", "Kettle plug", "Ceiling light"), IotApi.Devices.getAddedDevices().map { it.thing.name })
        assertEquals(listOf("Door sensor"), IotApi.Devices.observeDiscovered().first().map { it.thing.name })
        assertTrue(IotApi.observeIotAvailability().first())
        IotCloud.close()
        // After close, availability reads false.
        assertFalse(IotApi.observeIotAvailability().first())
    }
}
