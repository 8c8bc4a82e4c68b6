/*
 * A Gson deserializer that parses the element as clazz through the context and passes a non-null
 * result to wrap; a null parse or a missing context yields null.
 */
package com.talnemex.libcommonutils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class WrappingDeserializer<TWrapper, TParsed>(
    private val clazz: Class<TParsed>,
    private val wrap: (source: TParsed) -> TWrapper,
) : JsonDeserializer<TWrapper> {
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): TWrapper? =
        context?.deserialize<TParsed>(json, clazz)?.let(wrap)
}
