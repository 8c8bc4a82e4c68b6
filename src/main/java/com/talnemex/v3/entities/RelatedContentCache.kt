package com.talnemex.v3.entities

import java.util.concurrent.ConcurrentHashMap

/**
 * Related content lists kept per content id; dropped when the security settings change, since
 * they decide what may be listed.
 */
object RelatedContentCache {
    private val cache = ConcurrentHashMap<String, List<Any>>()

    fun invalidate() {
        cache.clear()
    }
}
