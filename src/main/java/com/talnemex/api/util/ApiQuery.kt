package com.talnemex.api.util

/** Builds the query parameters of an API call: plain values and expand[type]=relations. */
class ApiQuery {
    private val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        params[key] = value
    }

    /** Starts an expand[type] parameter; its relations are given with [Expand.with]. */
    fun expand(type: String) = Expand(type)

    /** The query: [defaults] overlaid with the parameters put here. */
    fun fill(defaults: Map<String, String>): Map<String, String> = HashMap(defaults).apply { putAll(params) }

    inner class Expand(private val type: String) {
        fun with(vararg relations: String): Expand {
            val key = "expand[$type]"
            val all = listOfNotNull(params[key]) + relations
            params[key] = all.joinToString(",")
            return this
        }
    }
}
