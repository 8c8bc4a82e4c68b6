package com.talnemex.utils

import android.os.Handler
import android.os.Looper
import rx.Single

/**
 * Wrapper for single cache. Instead of creating a new single every call, it stores a reference to the
 * single and returns it on the next call. On error, if resetAfterError is set, the cached single is
 * dropped after resetByErrorTimeoutMs.
 */
class RxSingleCache<T : Any>(
    val resetAfterError: Boolean = false,
    val resetByErrorTimeoutMs: Long = 0L,
    private val maxAgeMs: Long? = null,
    private val onResetCache: () -> Unit = {},
    private val create: () -> Single<T>
) {
    private var cachedSingle: Single<T>? = null
    private var createdAt: Long = 0
    private var cacheKey: Int = -1

    private fun validateCache(key: Int) {
        // -1 means no key; another key than the stored one drops the cache
        if (key != -1 && key != cacheKey) {
            cachedSingle = null
            cacheKey = key
        }
        // With maxAgeMs 60000 and createdAt t, the cache is dropped once now exceeds t + 60000.
        maxAgeMs?.let { maxAge ->
            if (createdAt + maxAge < System.currentTimeMillis()) {
                cachedSingle = null
            }
        }
    }

    fun isCached(): Boolean {
        // Passing the stored key skips the key check, so only expiry applies.
        validateCache(cacheKey)

        return cachedSingle != null
    }

    fun getOrCreateSingle(key: Int = -1): Single<T> {
        validateCache(key)

        // cache() subscribes to the source once and replays its value or error to every
        // subscriber.
        return cachedSingle ?: create()
            .toObservable()
            .cache()
            .toSingle()
            .doOnError {
                if (resetAfterError) {
                    // Until the delay passes, callers keep getting the cached error.
                    mainHandler.postDelayed({
                        cachedSingle = null
                    }, resetByErrorTimeoutMs)
                }
            }
            .also {
                cachedSingle = it
                createdAt = System.currentTimeMillis()
            }
    }

    fun resetCache() {
        cachedSingle = null
        // Called only here, not when expiry, a key change or an error drops the cache.
        onResetCache()
    }

    fun setCachedValue(value: T) {
        // The stored key is unchanged; age counts from now.
        cachedSingle = Single.just(value)
        createdAt = System.currentTimeMillis()
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
