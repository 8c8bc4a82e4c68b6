package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.AssetItem
import com.talnemex.iotmppdata.data.RoomItem
import com.talnemex.iotmppdata.data.Scenario
import com.talnemex.iotmppdata.data.Screen
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingModel
import com.talnemex.iotmppdata.data.Widget

/**
 * Интерфейс работы с базой данных
 */
interface IotDatabaseInterface {
    /**
     * Получить правила из базы
     *
     * @return Сохраненые в базе данных правила
     */
    suspend fun getScenarios(): List<Scenario>

    /**
     * Сохранить правила
     *
     * @param scenarios Настройка правил
     */
    suspend fun saveScenario(scenarios: Array<Scenario>)

    /** Сохранить устройство */
    suspend fun saveThing(things: Array<Thing>)

    /**
     * Получить список устройств
     *
     * @return Список устройств из базы данных
     */
    suspend fun getThings(): List<Thing>

    /** Удалить все устройства */
    suspend fun clearThings()

    /**
     * Bulk reads, each paired with a save method below taking a list of the same type.
     */
    suspend fun getAssets(): List<AssetItem>
    suspend fun getModels(): List<ThingModel>
    suspend fun getScreens(): List<Screen>
    suspend fun getWidgets(screenId: String): List<Widget>
    suspend fun getRooms(): List<RoomItem>

    /**
     * These take lists, unlike saveScenario and saveThing, which take arrays.
     */
    suspend fun saveAssets(items: List<AssetItem>)
    suspend fun saveModels(items: List<ThingModel>)
    suspend fun saveScreens(items: List<Screen>)
    /**
     * Widgets are saved per screenId, matching getWidgets(screenId).
     */
    suspend fun saveWidgets(screenId: String, items: List<Widget>)
    suspend fun saveRooms(items: List<RoomItem>)

    suspend fun clearScenarios()
    /**
     * Takes several ids at once, unlike IotScenariosInterface.deleteScenario, which takes one.
     */
    suspend fun deleteScenario(ids: List<String>)
    suspend fun clearWidgets()
    suspend fun addRoom(roomId: String)
    suspend fun replaceScenario(replacing_id: String, scenario: Scenario)
}
