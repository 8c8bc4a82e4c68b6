/*
 * Describes a widget as a serializable record that points at a thing by thingId, shows items
 * through Elements placed by a Placement, and offers Actions of an ActionType on items named by
 * itemId. Snake_case wire names come from @SerialName on fields and constants, and the Placement
 * and Layout key getters read those names back by reflection, so a key matches the serialized
 * form.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ActionTypeSerializer
import com.talnemex.iotmppdata.ISerializable
import com.talnemex.iotmppdata.WithKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Title, subtitle, icon and layout default to null when absent, while id, thingId, elements and
 * actions must be present to decode.
 */
@Serializable
data class Widget(
    val id: String,
    val title: String? = null,
    val subtitle: String? = null,
    val icon: ImageItem? = null,
    val layout: Layout? = null,
    @SerialName("thing_id") val thingId: String,
    val elements: List<Element>,
    val actions: List<Action>,
) : ISerializable {
    @Serializable
    data class Element(
        val placement: Placement,
        val title: String? = null,
        @SerialName("accent_color") val accentColor: String? = null,
        @SerialName("item_id") val itemId: String
    ) : ISerializable

    @Serializable
    data class Action(
        @Serializable(with = ActionTypeSerializer::class)
        val type: ActionType,
        val title: String? = null,
        @SerialName("item_id") val itemId: String
    ) : ISerializable

    @Serializable
    enum class Placement : ISerializable {
        @SerialName("big_number")
        BIG_NUMBER,
        @SerialName("switch")
        SWITCH,
        @SerialName("small_number")
        SMALL_NUMBER,
        @SerialName("chart_values")
        CHART_VALUES,
        @SerialName("events")
        EVENTS,
        @SerialName("last_key")
        LAST_KEY;

        // Serial name of this constant, read from its @SerialName annotation
        val key: String
            get() = Placement::class.java.getField(name).getAnnotation(SerialName::class.java)!!.value
    }

    @Serializable
    enum class Layout : ISerializable {
        @SerialName("square_linechart")
        LINECHART,
        @SerialName("square_barchart")
        BARCHART,
        @SerialName("square_event")
        EVENT,
        @SerialName("square_switch")
        SWITCH,
        @SerialName("keypad_4")
        KEYPAD4,
        ;

        // Serial name of this constant, read from its @SerialName annotation
        val key: String
            get() = Layout::class.java.getField(name).getAnnotation(SerialName::class.java)!!.value
    }

    @Serializable(with = ActionTypeSerializer::class)
    enum class ActionType(override val key: String = "")  : WithKey, ISerializable  {
        ONOFF("on_off"),
        COLOR("color"),
        SETUP("setup"),
        UNKNOWN("undefined");
    }
}
