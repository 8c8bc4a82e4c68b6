/*
 * Contract for scenario storage that exposes the current list as a StateFlow. addOrUpdateScenario
 * takes nullable fields and, like deleteScenario, reports success as a Boolean.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.Scenario
import com.talnemex.iotmppdata.data.ScenarioCase
import kotlinx.coroutines.flow.StateFlow

interface IotScenariosInterface {
    val scenarios: StateFlow<List<Scenario>>

    suspend fun addOrUpdateScenario(
        id: String?,
        name: String?,
        state: Scenario.State?,
        runtime: Scenario.Runtime,
        cases: List<ScenarioCase>?
    ): Boolean

    suspend fun deleteScenario(id: String?): Boolean
    suspend fun clear()
}
