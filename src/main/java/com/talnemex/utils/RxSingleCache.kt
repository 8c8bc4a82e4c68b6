package com.talnemex.utils

import android.os.Handler
import android.os.Looper
import rx.Single

/**
 * Wrapper for single cache. Instead of creating a new single every call, it stores a reference to the
 * single and returns it on the next call. On error, if resetAfterError is set, the cached single is
 * dropped after resetByErrorTimeoutMs. The other parameter names are the ones some callers use for the
 * same settings (cacheable = resetAfterError, errorCacheTimeoutMillis = resetByErrorTimeoutMs,
 * invalidateInterval/lifetimeMs/timeout = maxAgeMs, getter/loadSingle/singleFactory = create);
 * with enableBackgroundUpdate a value older than refreshInterval is reloaded in the background.
 */
class RxSingleCache<T>(
    resetAfterError: Boolean = false,
    resetByErrorTimeoutMs: Long = 0L,
    maxAgeMs: Long? = null,
    onResetCache: (() -> Unit)? = null,
    cacheable: Boolean = false,
    errorCacheTimeoutMillis: Long? = null,
    invalidateInterval: Long? = null,
    lifetimeMs: Long? = null,
    timeout: Long? = null,
    private val enableBackgroundUpdate: Boolean = false,
    private val refreshInterval: Long = 0L,
    getter: (() -> Single<T>)? = null,
    loadSingle: (() -> Single<T>)? = null,
    singleFactory: (() -> Single<T>)? = null,
    create: (() -> Single<T>)? = null
) {
    val resetAfterError: Boolean = resetAfterError || cacheable
    val resetByErrorTimeoutMs: Long = errorCacheTimeoutMillis ?: resetByErrorTimeoutMs
    private val maxAgeMs: Long? = maxAgeMs ?: invalidateInterval ?: lifetimeMs ?: timeout
    private val onResetCache: () -> Unit = onResetCache ?: {}
    private val create: () -> Single<T> = requireNotNull(create ?: getter ?: loadSingle ?: singleFactory)
    private var cachedSingle: Single<T>? = null
    private var refreshing = false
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
        if (enableBackgroundUpdate && cachedSingle != null && !refreshing &&
            createdAt + refreshInterval < System.currentTimeMillis()
        ) {
            refreshing = true
            create().subscribe({ refreshing = false; setCachedValue(it) }, { refreshing = false })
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

    fun get(): Single<T> = getOrCreateSingle()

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
