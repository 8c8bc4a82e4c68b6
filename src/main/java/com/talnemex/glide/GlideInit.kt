/*
 * Glide app module that sizes Glide's caches and routes URL loading through OkHttp. applyOptions
 * initialises GlideHelper. It gives the bitmap pool and the memory cache the same size, derived
 * from the app's memory class, and sets a 35 MB internal disk cache. registerComponents replaces
 * the GlideUrl loader with one backed by an OkHttp client that has its own 15 MB HTTP cache.
 */
package com.talnemex.glide

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import lib.common.files.FileUtils
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

class GlideInit : AppGlideModule() {

    /**
     * Example: memoryClass 256 gives 256 × 1024 × 1024 / 20 = 13,421,772 bytes. Without an
     * ActivityManager, the 40 MB fallback gives 2,097,152 bytes.
     */
    private fun getMemoryCacheSize(c: Context): Long =
        ((c.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
            ?.let {
                if ((c.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                    it.largeMemoryClass
                } else {
                    it.memoryClass
                }.toLong()
            }
            ?: 40L) * 1024 * 1024 / 20 // 5% of the app's memory class

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpCache =
            Cache(FileUtils.getCacheDir(context, "glide-http"), 15 * 1024 * 1024L) // 15 Mb
        // Keeps up to 25 idle connections alive for up to 5 minutes each so they can be reused.
        val connectionPool = ConnectionPool(25, 5L, TimeUnit.MINUTES)
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .connectionPool(connectionPool)
            .cache(okHttpCache)
            .build()
        // Uses replace rather than append, so every GlideUrl loaded as an InputStream goes through
        // this client instead of Glide's default loader.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        GlideHelper.init(context)
        val memorySize = getMemoryCacheSize(context)
        val diskFactory =
            InternalCacheDiskCacheFactory(context, "glide-images", 35 * 1024 * 1024L) // 35 Mb
        // The pool and the memory cache each get the full computed size, so together they can hold
        // twice that amount.
        builder.setBitmapPool(LruBitmapPool(memorySize))
        builder.setMemoryCache(LruResourceCache(memorySize))
        builder.setDiskCache(diskFactory)
        builder.setLogLevel(android.util.Log.ERROR)
    }

    /**
     * Glide does not look for modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean = false

    companion object
}
