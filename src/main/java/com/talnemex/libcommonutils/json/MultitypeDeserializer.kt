/*
 * A Gson deserializer that picks a concrete subtype of T by the string value of one discriminator
 * field. create runs a Builder block whose register calls map each field value to a lambda. Each
 * lambda delegates to the context with that subtype's class.
 */
package com.talnemex.libcommonutils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class MultitypeDeserializer<T> private constructor(
    private val discriminatorField: String,
    private val deserializers: Map<String, (JsonDeserializationContext, JsonElement) -> T?>,
) : JsonDeserializer<T> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): T? {
        if (context == null || json == null) return null
        // Null is returned when the element is not an object, lacks the field, or holds a value
        // with no registered entry.
        return json
            .takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.getAsJsonPrimitive(discriminatorField)
            ?.asString
            ?.let { deserializers[it]?.invoke(context, json) }
    }

    class Builder<T> {
        val deserializers = HashMap<String, (JsonDeserializationContext, JsonElement) -> T?>()
        inline fun <reified R : T> register(whenFieldIs: String) {
            registerInternal<R>(whenFieldIs, R::class.java)
        }

        fun <R : T> registerInternal(whenFieldIs: String, type: Type) {
            // Registering the same value twice keeps only the last type.
            deserializers[whenFieldIs] = { context: JsonDeserializationContext, json: JsonElement ->
                context.deserialize<R>(json, type)
            }
        }
    }

    companion object {
        fun <T> create(distinctByField: String, builder: Builder<T>.() -> Unit): MultitypeDeserializer<T> =
            Builder<T>().apply(builder).let { MultitypeDeserializer(distinctByField, it.deserializers) }
    }
}
