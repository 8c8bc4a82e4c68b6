/*
 * Base class for caches that hold a single item, the one for the most recently used id. Asking for
 * a different id, or putting one, replaces lastId and clears the cache, so the next get loads
 * through the subclass's loadItem.
 */
package com.talnemex.cache

import com.talnemex.utils.RxSingleCache
import rx.Single

abstract class LastLoadedItemCache<TItem, TId> {
    private var lastId: TId? = null

    /**
     * The lambda reads lastId when a load starts; get and put set it before the cache is used.
     */
    private val cache = RxSingleCache(resetAfterError = true) { loadItem(lastId!!) }

    private fun setLastId(id: TId) {
        if (lastId != id) {
            lastId = id
            cache.resetCache()
        }
    }

    protected abstract fun loadItem(id: TId): Single<TItem>

    operator fun get(id: TId): Single<TItem> {
        if (lastId != id)
            setLastId(id)
        return cache.get()
    }

    /**
     * Returns the cached item regardless of which id it belongs to.
     */
    fun getCachedItem() = if (cache.isCached()) {
        cache.get()
    } else {
        null
    }

    fun getIfCached(id: TId): Single<TItem>? = if (isCached(id)) {
        cache.get()
    } else {
        null
    }

    /**
     * Both checks are needed, because a matching id alone does not mean that a value has been
     * stored.
     */
    fun isCached(id: TId): Boolean = lastId == id && cache.isCached()

    fun put(id: TId, item: TItem) {
        setLastId(id)
        // setLastId runs first so that the reset it may trigger cannot erase the value just
        // stored.
        cache.setCachedValue(item)
    }
}
