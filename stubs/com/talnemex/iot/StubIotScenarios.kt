// Replaces: the IoT service SDK's scenarios store (IotScenariosInterface): the signed-in
// account's scenarios, added, updated and deleted in memory.
package com.talnemex.iot

import com.talnemex.iotmppdata.IotScenariosInterface
import com.talnemex.iotmppdata.data.Scenario
import com.talnemex.iotmppdata.data.ScenarioCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/** Scenarios of the signed-in account; every change raises the revision by one. */
class StubIotScenarios : IotScenariosInterface {
    private val flow = MutableStateFlow<List<Scenario>>(emptyList())
    private var home: IotHome? = null

    override val scenarios: StateFlow<List<Scenario>> get() = flow

    /** Updates the scenario [id] (fields given as null stay), or adds it when there is none. */
    override suspend fun addOrUpdateScenario(
        id: String?,
        name: String?,
        state: Scenario.State?,
        runtime: Scenario.Runtime,
        cases: List<ScenarioCase>?
    ): Boolean = synchronized(this) {
        val list = home?.scenarios ?: return false
        val index = list.indexOfFirst { it.id == id }
        if (index >= 0) {
            val old = list[index]
            list[index] = old.copy(
                name = name ?: old.name,
                state = state ?: old.state,
                runtime = runtime,
                cases = cases ?: old.cases,
                revision = maxOf(old.revision, 0) + 1
            )
        } else {
            list += Scenario(id ?: UUID.randomUUID().toString(), name, state ?: Scenario.State.ENABLED, runtime, cases ?: emptyList(), 1)
        }
        publish()
        return true
    }

    override suspend fun deleteScenario(id: String?): Boolean = synchronized(this) {
        val removed = home?.scenarios?.removeAll { it.id == id } ?: false
        if (removed) publish()
        return removed
    }

    override suspend fun clear() = synchronized(this) {
        home?.scenarios?.clear()
        publish()
    }

    @Synchronized
    internal fun reload(home: IotHome?) {
        this.home = home
        publish()
    }

    private fun publish() {
        flow.value = home?.scenarios?.toList() ?: emptyList()
    }
}
