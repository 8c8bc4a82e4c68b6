/*
 * Models a serializable scenario as a list of cases, each pairing a trigger with actions. Derived
 * views such as icons, first-level conditions, the schedule and referenced thing ids are computed
 * from the cases, several from the first case only. The State and Runtime enums serialize under
 * the lowercase names in their SerialName annotations, and getKey reads those names back by
 * reflection. The companion object builds local scenarios with a random id and revision -1, which
 * isLocalOnly detects.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.Utils
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Scenario(
    val id: String,
    val name: String? = null,
    val state: State,
    val runtime: Runtime = Runtime.CLIENT,
    val cases: List<ScenarioCase>,
    @SerialName("revision_number")
    val revision: Long
) {
    /**
     * Computed once on first access and then cached; conditions without an icon URL are skipped.
     */
    val conditionsIcons: List<String> by lazy {
        cases.flatMap { sc -> sc.trigger.conditions.mapNotNull { it.iconUrl } }
    }
    val actionsIcons: List<String> by lazy {
        cases.flatMap { sc -> sc.actions.mapNotNull { it.iconUrl } }
    }

    val actions: List<ScenarioCase.ActionItem>
        get() = cases.firstOrNull()?.actions ?: listOf()

    /**
     * Only direct children of an And or Or operator are returned, so And(A, Or(B)) yields just
     * [A].
     */
    fun getFirstLevelConditions(): List<Trigger.Condition> =
        cases.firstOrNull()?.trigger?.let {
            when (it) {
                is Trigger.Condition -> listOf(it)
                is Trigger.AndOperator -> it.items.filterIsInstance<Trigger.Condition>()
                is Trigger.OrOperator -> it.items.filterIsInstance<Trigger.Condition>()
                else -> listOf()
            }
        } ?: listOf()

    /**
     * A schedule is found only at the root or directly under an And operator; one under Or gives
     * null.
     */
    fun getFirstLevelSchedule(): Trigger.Schedule? =
        cases.firstOrNull()?.trigger?.let {
            when (it) {
                is Trigger.Schedule -> it
                is Trigger.AndOperator -> it.items.filterIsInstance<Trigger.Schedule>().firstOrNull()
                else -> null
            }
        }

    /**
     * DELETED maps to itself, matching State.inversed.
     */
    fun getToggleState(): State = when (state) {
        State.ENABLED -> State.DISABLED
        State.DISABLED -> State.ENABLED
        else -> state
    }

    /**
     * Returns a new list and leaves this scenario unchanged; with no cases the function is never
     * called.
     */
    fun transformFirstCase(function: (ScenarioCase) -> ScenarioCase): List<ScenarioCase> =
        cases.mapIndexed { index, sc -> if (index == 0) function(sc) else sc }

    /**
     * Duplicates across cases collapse in the set, and uniqueThingIds keeps only each pair's first
     * element.
     */
    val uniqueThingItems: Set<Pair<String, String>>
        get() = cases.flatMap { it.uniqueThingItems }.toSet()

    val uniqueThingIds: Set<String>
        get() = uniqueThingItems.map { it.first }.toSet()

    val isSingle: Boolean
        get() = cases.size == 1

    val isGroup: Boolean
        get() = cases.size > 1

    val isDeleted: Boolean
        get() = state == State.DELETED

    val isEnabled: Boolean
        get() = state == State.ENABLED

    val isLocalOnly: Boolean
        get() = revision == UNDEFINED_REVISION

    @Serializable
    enum class State {
        @SerialName("enabled")
        ENABLED,
        @SerialName("disabled")
        DISABLED,
        @SerialName("deleted")
        DELETED;

        /**
         * Reads the SerialName annotation on this constant's field, so ENABLED gives "enabled".
         */
        fun getKey(): String = State::class.java.getField(this.name)
            .getAnnotation(SerialName::class.java)!!.value

        fun inversed(): State = when (this) {
            ENABLED -> DISABLED
            DISABLED -> ENABLED
            DELETED -> DELETED
        }
    }

    @Serializable
    enum class Runtime {
        @SerialName("server")
        SERVER,
        @SerialName("client")
        CLIENT;

        fun getKey(): String = Runtime::class.java.getField(this.name)
            .getAnnotation(SerialName::class.java)!!.value
    }

    companion object {
        private const val UNDEFINED_REVISION = -1L

        // Highest number found at the end of existing scenario names, plus one
        fun nextScenarioIndex(): Int = IotApi.Scenarios.observeScenarios().value.fold(0) { acc, it ->
            val number = it.name?.let { name ->
                Utils.templateForNumberAtTheEnd.find(name)?.groups?.get(1)?.value?.toIntOrNull()
                    ?: 0
            } ?: 0
            // A name with no match, no captured group or a non-integer capture counts as 0. An
            // empty list gives 1, and captures of 3 and none give 4.
            if (acc < number) number else acc
        } + 1

        /**
         * A null runtime falls back to CLIENT. The default single empty case makes isSingle true.
         */
        fun createLocal(
            name: String?,
            runtime: Runtime? = Runtime.CLIENT,
            cases: List<ScenarioCase> = listOf(ScenarioCase(Trigger.empty, listOf()))
        ) = Scenario(
            id = UUID.randomUUID().toString(),
            name = name,
            state = State.ENABLED,
            runtime = runtime ?: Runtime.CLIENT,
            cases = cases,
            revision = -1
        )
    }

}
