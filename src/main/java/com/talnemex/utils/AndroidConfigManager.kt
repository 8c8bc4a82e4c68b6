/*
 * Keeps the Android config item, starting from the copy saved on disk. Once the device is online,
 * it loads a fresh config from the API, and all subscribers share that one request through a
 * cached observable. A loaded DTO replaces the current config and is written to disk. If loading
 * still fails after the retries, subscribers get the default item, and the cached request is
 * dropped so that a later call tries again.
 */
package com.talnemex.utils

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.v3.dto.configs.AndroidConfigDto
import com.talnemex.v3.items.AndroidConfigItem
import rx.Observable
import java.io.File

object AndroidConfigManager {

    private val configFile: File
        get() = SerializableStorage.fileFor("androidConfigData")
    @JvmStatic
    var androidConfig: AndroidConfigItem = SerializableStorage.read(configFile, AndroidConfigItem.DEFAULT)
        private set
    private var cachedAndroidConfig: Observable<AndroidConfigItem>? = null

    @JvmStatic
    fun getConfigObservable(): Observable<AndroidConfigItem> {
        // The first caller builds the request and stores it. cache() replays its single result to
        // later subscribers without another API call.
        return cachedAndroidConfig ?: loadConfig().cache()
            .also { cachedAndroidConfig = it }
    }

    private fun loadConfig(): Observable<AndroidConfigItem> {
        // The API call starts only after waitUntilOnline completes. retry(5) resubscribes up to
        // five more times before the error reaches doOnError.
        return ConnectionManager.waitUntilOnline().andThen(Api().androidConfig2()
                .toObservable()
                .retry(5)
                .doOnError { resetCachedConfig(it) }
                .map { onConfigLoaded(it) }
                .onErrorReturn { onConfigLoadError(it) }
        )
    }

    // Drops the cached request so that the next call loads the config again
    private fun resetCachedConfig(it: Throwable) {
        cachedAndroidConfig = null
    }

    /**
     * A null DTO keeps the current config, and the current config is still written to disk and
     * emitted.
     */
    private fun onConfigLoaded(dto: AndroidConfigDto?) = if (dto != null) {
        androidConfig = AndroidConfigItem.fromDto(dto,
                TvApplication.instance.resources)

        Log.debugFor(this, "loaded android config, items loading limit =" + androidConfig.collectionItemsLoadingLimit)

        androidConfig
    } else {
        androidConfig
    }.also {
        SerializableStorage.write(AndroidConfigManager.androidConfig, configFile)
    }

    private fun onConfigLoadError(error: Throwable): AndroidConfigItem {
        DebugLog.e(this, error)
        return AndroidConfigItem.DEFAULT
    }

}
