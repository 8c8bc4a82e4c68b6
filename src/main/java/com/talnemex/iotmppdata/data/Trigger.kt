/*
 * Models automation triggers as a serializable tree, where And and Or nodes hold child triggers
 * and the leaves are Conditions on a thing item or Schedules by time period or sun event. JSON
 * goes through IotJson.json, and each subclass's SerialName marks which kind a value is. A
 * Condition finds its device and model item in IotApi.Devices lazily, on first access, and keeps
 * the result afterward. Flattening walks And and Or nodes recursively, so conditions, referenced
 * items and schedules can be read at any depth.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.FunctionEnumSerializer
import com.talnemex.iotmppdata.ISerializable
import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.IotJson
import com.talnemex.iotmppdata.IotValueSerializer
import com.talnemex.iotmppdata.Utils
import com.talnemex.iotmppdata.WithKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
sealed class Trigger : ISerializable {


    @Serializable
    @SerialName("and")
    data class AndOperator(val items: List<Trigger>) : Trigger()

    @Serializable
    @SerialName("or")
    data class OrOperator(val items: List<Trigger>) : Trigger()


    @Serializable
    @SerialName("if")
    data class Condition(val function: Function, val arguments: List<Argument>) : Trigger() {

        /**
         * Only the first Thing argument is used by thing, modelItem and iconUrl, and any later
         * Thing arguments are ignored there.
         */
        private val thingItemRef: Argument.Thing? by lazy {
            arguments.filterIsInstance<Argument.Thing>().firstOrNull()
        }
        /**
         * Null when there is no Thing argument or no device's thing has that thingId; being lazy,
         * the device list is read once per instance.
         */
        val thing: LocalThingItem? by lazy {
            thingItemRef?.let { ref ->
                IotApi.Devices.getDevices().find {
                    it.thing.have(ref.thingId)
                }
            }
        }

        /**
         * null if trigger doesn't contain this item
         */
        val modelItem: ModelItem? by lazy {
            thing?.model?.items?.find {
                // Matches on the itemId of the same first Thing argument that located the device.
                it.id == thingItemRef?.itemId
            }
        }
        val value: Argument.Value? by lazy {
            arguments.filterIsInstance<Argument.Value>().firstOrNull()
        }
        /**
         * Prefers the icon for the current value, and falls back to the item's own icon when there
         * is no value or the value lookup gives null.
         */
        val iconUrl: String? by lazy {
            value?.value?.let {
                modelItem?.getIconUrlForValue(it)
            } ?: modelItem?.icon?.url
        }

        /**
         * Unlike thing, this checks every Thing argument and needs both thingId and itemId to
         * match.
         */
        fun hasThing(thingItemRef: ThingItemRef): Boolean =
            arguments.any { it is Argument.Thing && it.thingId == thingItemRef.thingId && it.itemId == thingItemRef.itemId }
    }

    @Serializable
    @SerialName("scheduleSun")
    data class ScheduleSun(
        override val days: DaysOfWeek,
        val sunEvent: SunEvent,
        // in sec
        @SerialName("offset") val offsetSec: Int
    ) : Schedule() {

        companion object {
            private val SAINT_PETERSBURG_COORDINATES = Pair(59.93863, 30.31413)

            /**
             * Mutable companion state shared by all ScheduleSun instances; it holds the fixed
             * default pair until something assigns it.
             */
            var deviceLocation: Pair<Double, Double> = SAINT_PETERSBURG_COORDINATES
        }
    }

    @Serializable
    sealed class Argument {
        @Serializable
        @SerialName("value")
        data class Value(@Serializable(with = IotValueSerializer::class) val value: IotValue? = null) : Argument()

        @Serializable
        @SerialName("array")
        data class Array(val value: List<IotValue>? = null) : Argument()

        @Serializable
        @SerialName("thing")
        data class Thing(@SerialName("thing_id") val thingId: String, @SerialName("item_id") val itemId: String) :
            Argument()
    }

    @Serializable(with = FunctionEnumSerializer::class)
    enum class Function(override val key: String = "") : WithKey {
        MORE(">"), MOREEQ(">="), LESS("<"), LESSEQ("<="), EQUAL("="), NOTEQUAL("!="), IN("in")
    }

    @Serializable
    abstract class Schedule : Trigger() {

        abstract val days: DaysOfWeek

        fun isAllDaySchedule(): Boolean =
            (this is SchedulePeriod) && isAllDay()

        fun isExactTime(): Boolean =
            (this is SchedulePeriod) && isAtSpecifiedTime()

        /**
         * Also true when timeFromSec is null but timeToSec is set; for example 28800 to 82800
         * (08:00 to 23:00) counts as an interval.
         */
        fun isIntervalTime(): Boolean =
            (this is SchedulePeriod) && !isAllDay() && timeToSec != null

        /**
         * A SUNRISE_TO_SUNSET event counts as sunrise, and SUNSET_TO_SUNRISE counts as sunset
         * below.
         */
        fun isSunrise() = (this is ScheduleSun) && sunEvent == SunEvent.SUNRISE_TO_SUNSET

        fun isSunset() = (this is ScheduleSun) && sunEvent == SunEvent.SUNSET_TO_SUNRISE
    }

    @Serializable
    @SerialName("schedulePeriod")
    data class SchedulePeriod(
        override val days: DaysOfWeek,
        val timeFromSec: Int? = null,
        val timeToSec: Int? = null
    ) :
        Schedule() {
        /**
         * Both forms mean all day: explicit 0 to 86400 seconds, or both bounds null, as
         * createScheduleAllDay produces.
         */
        fun isAllDay(): Boolean =
            (timeFromSec == 0 && timeToSec == PERIOD_MAX_DEFAULT_SEC) || (timeFromSec == null && timeToSec == null)

        /**
         * A start with no end means a single moment, as created by createScheduleOnce.
         */
        fun isAtSpecifiedTime(): Boolean =
            timeFromSec != null && timeToSec == null

        override fun toString(): String {
            return "Schedule(days=$days (${
                Utils.secondsToHHmm(
                    timeFromSec
                )
            }-${
                Utils.secondsToHHmm(
                    timeToSec
                )
            }))"
        }

        companion object {
            /**
             * 24 hours gives 86400 seconds, the upper bound for an all-day period.
             */
            val PERIOD_MAX_DEFAULT_SEC = Utils.hoursToSeconds(24).toInt()
            val PERIOD_START_DEFAULT_SEC = Utils.hoursToSeconds(8).toInt()
            val PERIOD_END_DEFAULT_SEC = Utils.hoursToSeconds(23).toInt()
            /**
             * An all-week, all-day period, which is what isDefaultSchedule recognizes.
             */
            val SCHEDULE_DEFAULT: SchedulePeriod =
                createScheduleAllDay(DaysOfWeek(DaysOfWeek.Week.ALL_WEEK.key))

            fun createScheduleAllDay(days: DaysOfWeek): SchedulePeriod =
                SchedulePeriod(
                    days
                )

            /**
             * time is the start in seconds; timeToSec stays null, so isExactTime is true.
             */
            fun createScheduleOnce(days: DaysOfWeek, time: Int): SchedulePeriod =
                SchedulePeriod(
                    days, time
                )
        }
    }

    @Serializable
    enum class SunEvent(val key: Int) {
        NONE(0),
        SUNRISE_TO_SUNSET(1),
        SUNSET_TO_SUNRISE(2);

        companion object {
            /**
             * Returns null for a key outside 0 to 2.
             */
            fun find(value: Int): SunEvent? = values().find { it.key == value }
        }
    }

    companion object {
        /**
         * An And with no items; it flattens to an empty list, so it has no conditions or
         * schedules.
         */
        val empty = AndOperator(emptyList())

        /**
         * Builds an EQUAL comparison of the item against the model's default value.
         */
        fun createDefaultCondition(thingId: String, modelItem: ModelItem): Condition =
            Condition(
                Function.EQUAL,
                listOf(Argument.Thing(thingId, modelItem.id), Argument.Value(modelItem.getDefaultValue()))
            )


        /**
         * Parses with the shared IotJson configuration and returns a Schedule rather than a
         * general Trigger.
         */
        fun fromJson(json: String): Schedule {
            return IotJson.json.decodeFromString<Schedule>(json)
        }
    }

    /**
     * any of declared schedule are contains '00:00' to '24:00' for __all day long__
     */
    val isDefaultSchedule get() = (this as? SchedulePeriod)?.let { it.isAllDay() && it.days.mask == DaysOfWeek.Week.ALL_WEEK.key } == true


    fun toJson(): String {
        // Encoding with Trigger as the static type makes the SerialName discriminator get written
        // for each subclass.
        return IotJson.json.encodeToString<Trigger>(this)
    }

    /**
     * Computed on first use and reused for later calls on the same instance.
     */
    private val flatTriggers: List<Trigger> by lazy {
        flatTriggers()
    }

    private fun flatTriggers(): List<Trigger> {
        // For example And(Or(a, b), c) flattens to [a, b, c]; the And and Or nodes themselves
        // never appear in the result.
        return when (this) {
            is AndOperator -> this.items.flatMap { it.flatTriggers() }
            is OrOperator -> this.items.flatMap { it.flatTriggers() }
            else -> listOf(this)
        }
    }

    val conditions: List<Condition>
        get() = flatTriggers.filterIsInstance<Condition>()

    /**
     * Gives one thingId and itemId pair per Thing argument across all conditions, and duplicates
     * are kept.
     */
    val presentedItems: List<Pair<String, String>> get() = conditions
        .flatMap { condition ->
            condition.arguments.filterIsInstance<Argument.Thing>()
                .map { Pair(it.thingId, it.itemId) }
        }

    fun getSchedules() = flatTriggers.filterIsInstance<Schedule>()

}
