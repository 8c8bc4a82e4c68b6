package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.ISerializable
import com.talnemex.iotmppdata.IotApi
import com.talnemex.iotmppdata.IotJson
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Model describes what kind of data it supply (or consume in case of actuator)
 *
 * For [Type.SENSOR]:
 * [ModelItem] describes what kind of data sensor can supply. It can be bounded, continuous or discrete data.
 *
 * For [Type.ACTUATOR]:
 * [ModelItem] describes data that action supports. i.e. for light bulb it can be enumeration of colors
 * (white, orange etc) or value range for brightness.
 *
 * @param icon icon attached to model item
 */
@Serializable
data class ModelItem(
    val id: String,
    val type: Type,
    val units: String? = null,
    val icon: ImageItem? = null,
    @SerialName("meta") val measureData: MeasureData? = null
) : ISerializable {

    @Serializable
    enum class Type : ISerializable {
        @SerialName("sensor") SENSOR,
        @SerialName("actuator") ACTUATOR;

        val key: String
            get() = Type::class.java.getField(name).getAnnotation(SerialName::class.java)!!.value

        /**
         * Produces a quoted JSON string such as "\"actuator\""; fromJson expects that quoted form.
         */
        fun toJson(): String = IotJson.json.encodeToString(this)

        companion object {
            fun fromJson(json: String): Type = IotJson.json.decodeFromString<Type>(json)
        }
    }

    fun findDiscreteValueMeta(value: IotValue): MeasureData.ValueMeta? =
        (measureData as? MeasureData.DiscreteArray)?.findValue(value)

    /**
     * A matching discrete value's icon wins. Without a match or iconId, the item's own icon URL is
     * used.
     */
    fun getIconUrlForValue(value: IotValue): String? {
        return (measureData as? MeasureData.DiscreteArray)?.findValue(value)?.iconId?.let {
            IotApi.User.getAssetIconUrl(it)
        } ?: icon?.url
    }

    companion object {
        fun createDefaultAction(thingId: String, modelItem: ModelItem): ScenarioCase.ActionItem =
            ScenarioCase.ActionItem(
                thingId,
                modelItem.id,
                modelItem.getDefaultValue()
            )
    }
}

/**
 * Empty hints make first() throw. Integer ranges use integer division, so 0..5 gives 2; float 1..4
 * gives 2.5. Null measureData yields 0.
 */
fun ModelItem.getDefaultValue(): IotValue =
    when (val data = measureData) {
        is MeasureData.DiscreteArray -> data.hints.first().value
        is MeasureData.IntRange -> IotValue((data.min + data.max) / 2)
        is MeasureData.FloatRange -> IotValue((data.min + data.max).toDouble() / 2f)
        is MeasureData.Event -> data.value
        else -> IotValue(0)
    }
