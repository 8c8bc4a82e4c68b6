/*
 * Models a scenario as one trigger plus device actions, and derives (thing id, item id) pairs from
 * both. Each action looks up its device, model item and icon through IotApi.Devices the first time
 * they are read.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.IotValueSerializer
import com.talnemex.iotmppdata.Utils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScenarioCase(
    val trigger: Trigger,
    val actions: List<ActionItem>
) {
    /**
     * Joins the toString of trigger and actions, so cases with equal contents get equal ids.
     */
    val id: String by lazy {
        "$trigger$actions"
    }

    val actionItems: List<Pair<String, String>>
        get() = actions.map { it.thingItemPair }.distinct()

    val conditionItems: List<Pair<String, String>>
        get() = trigger.presentedItems.distinct()

    /**
     * Merges both sides, so a pair used by both the trigger and an action appears once.
     */
    val uniqueThingItems: Set<Pair<String, String>>
        get() = (trigger.presentedItems + actions.map { it.thingItemPair }).toSet()

    @Serializable
    data class ActionItem(
        @SerialName("thing_id") val thingId: String,
        @SerialName("item_id") val itemId: String,
        @SerialName("value") @Serializable(with = IotValueSerializer::class) val value: IotValue,
        @SerialName("time") val timeoutSec: Long? = null,
    ) : ISerializable {
        val thing: LocalThingItem? by lazy {
            // Looked up only once; the result, even null, stays cached.
            IotApi.Devices.getDevices().firstOrNull { thing -> thing.thing.have(thingId) }
        }

        val modelItem: ModelItem? by lazy {
            thing?.model?.items?.firstOrNull { modelItem -> modelItem.id == itemId }
        }

        val iconUrl: String? by lazy {
            // Uses the icon for this specific value first, else the item's default icon.
            modelItem?.getIconUrlForValue(value) ?: modelItem?.icon?.url
        }

        val thingItemPair: Pair<String, String>
            get() = thingId to itemId

        fun toThingItemValue(): ThingItemValue {
            return ThingItemValue(itemId, value, Utils.secondsToMillisNullable(timeoutSec))
        }
    }
}
