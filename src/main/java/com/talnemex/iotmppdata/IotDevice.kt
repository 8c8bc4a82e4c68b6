/*
 * Base for a device that keeps its latest item values, publishes them through a StateFlow, and
 * runs incoming actions through handlers stored in actions. Subclasses either fill items and call
 * pushItems(time) or pass a ready list; only a non-empty list that differs from the last one is
 * stored. Observers receive it only while the state is connectable. handleActions replaces any
 * earlier batch and runs each value after its optional delay, and onState calls onStateChanged
 * only on a real change.
 */
package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.IotModel
import com.talnemex.iotmppdata.data.IotValue
import com.talnemex.iotmppdata.data.Thing
import com.talnemex.iotmppdata.data.ThingItemType
import com.talnemex.iotmppdata.data.ThingItemValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName

abstract class IotDevice(val hardwareId: String, val model: IotModel) {
    private var actionScope: CoroutineScope? = null
    protected var state: Thing.State = Thing.State.DISCOVERED

    private var lastItems: List<ThingItemValue> = listOf()
    private val itemsSubject = MutableStateFlow<List<ThingItemValue>>(listOf())
    protected val actions = mutableMapOf<ThingItemType, (value: IotValue) -> Unit>()

    protected val items = mutableMapOf<ThingItemType, IotValue>()


    protected fun pushItems(items: List<ThingItemValue>, time: Long) {
        // The equality check drops repeated identical readings, so observers see no duplicate
        // emissions.
        if (items.isNotEmpty() && items != lastItems) {
            lastItems = items
            pushLastItems(time)
        }
    }

    protected fun pushItems(time: Long) {
        pushItems(items.map { ThingItemValue(it.key.key, it.value) }, time)
    }

    fun pushLastItems(time: Long) {
        if (state.isConnectable()) {
            // Only the first item is stamped with the push time, and only when it has no time. For
            // example, items with times null and null pushed at time 500 become 500 and null.
            itemsSubject.value = lastItems.mapIndexed { index, item ->
                if (index == 0 && item.timeMillis == null) item.copy(timeMillis = time) else item
            }
        }
    }

    fun observeItems() = itemsSubject.asStateFlow()

    fun handleActions(args: List<ThingItemValue>) {
        // Cancelling the previous scope drops any of its actions still waiting on their delay.
        actionScope?.cancel()
        val scope = CoroutineScope(Dispatchers.Default)
        args.forEach { servArg ->
            scope.launch {
                // Here timeMillis is used as a delay before the action runs, not as a timestamp.
                servArg.timeMillis?.let { delay(it) }
                // Тип элемента ищется по значению @SerialName у константы перечисления
                servArg.itemId?.let { itemId ->
                    ThingItemType.values().firstOrNull {
                        val annotation = ThingItemType::class.java.getField(it.name)
                            .getAnnotation(SerialName::class.java)
                        // Every ThingItemType constant must carry @SerialName, or this !! throws a
                        // NullPointerException.
                        annotation!!.value == itemId
                    }
                }?.let { actionId ->
                    actions[actionId]?.invoke(servArg.value)
                }
            }
        }
        actionScope = scope
    }

    fun onState(state: Thing.State) {
        // A repeated state is ignored, so onStateChanged runs once per real transition.
        if (this.state != state) {
            this.state = state
            onStateChanged()
        }
    }

    companion object {
        const val LOW_BATTERY_LEVEL = 15
        const val NORMAL_BATTERY_FLAG = 101
        const val LOW_BATTERY_FLAG = -1
        const val CALCULATION_BATTERY_FLAG = -2
    }

    open fun onStateChanged() {}

    open fun onRemoved() {}
}
