/*
 * Waits until the device is online, fetches two server configs and merges them into a ConfigItem.
 * It then pushes that item's ad, player and vote settings into their managers and writes it to
 * disk. `config` starts from that disk copy, or the default, and is replaced when a load finishes;
 * loadConfigCached shares one load among all subscribers.
 */
package com.talnemex.utils

import android.text.TextUtils
import com.norvolin.tv.vote.VoteManager
import com.talnemex.ad.AdPreferences
import com.talnemex.advertisement.AdManager
import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.libmediaplayercommon.base.player.info.PlayerInfo
import com.talnemex.libmediaplayercommon.base.player.info.PlayerInfoSubscriber
import com.talnemex.v3.dto.configs.ConfigDto
import com.talnemex.v3.dto.configs.ServerGeneratedConfigDto
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.VoteOfferParams
import lib.common.player.PlayerType
import rx.Observable

object ConfigLoader {
    @JvmStatic
    var config: ConfigItem = SerializableStorage.read(cacheFile, ConfigItem.DEFAULT)
        private set
    private var cachedConfig: Observable<ConfigItem>? = null

    @JvmStatic
    val config2: ConfigItem
        get() = config

    /** The config, loaded once and shared (see loadConfigCached). */
    @JvmStatic
    val configAsync: Observable<ConfigItem>
        get() = loadConfigCached()

    @JvmStatic
    fun loadConfigCached(): Observable<ConfigItem> {
        // The first call builds the load and keeps it. cache() starts it at the first subscription
        // and replays its result to later subscribers instead of fetching again.
        return cachedConfig ?: loadConfig().cache().also { cachedConfig = it }
    }

    /**
     * Each request is retried up to five more times, so six attempts in all, before a failure
     * becomes null. combineLatest emits once both have emitted, so one failed request still yields
     * a config built with a null part.
     */
    private fun loadConfig(): Observable<ConfigItem> = ConnectionManager
        .waitUntilOnline()
        .andThen(
            Observable.combineLatest(
                Api().config2()
                    .toObservable()
                    .retry(5)
                    .onErrorReturn {
                        null
                    },
                Api().serverGeneratedConfig2()
                    .toObservable()
                    .retry(5)
                    .onErrorReturn { null }
            ) { configDto, serverGeneratedConfigDto ->
                combineConfigs(configDto, serverGeneratedConfigDto)
            }
        )

    private fun combineConfigs(
        configDto: ConfigDto?,
        serverGeneratedConfigDto: ServerGeneratedConfigDto?
    ): ConfigItem {
        val resources = TvApplication.instance.resources
        config = ConfigItem.fromDtos(configDto, serverGeneratedConfigDto, resources)
        applyConfig(config2)
        applyVoteSettings(config2.voteOfferConfig)
        // Written only after the settings are applied, so the next start reads this merged item as
        // the initial value of config.
        SerializableStorage.write(config2, cacheFile)
        return config2
    }

    private fun applyConfig(configItem: ConfigItem?) {
        val config = configItem ?: ConfigItem.DEFAULT
        // A null or empty string leaves the stored ad setting unchanged instead of clearing it; a
        // null timeout or player URL below is handled the same way.
        if (!TextUtils.isEmpty(config.adsPath)) {
            AdManager.getInstance().adsPathPreference().set(config.adsPath)
        }
        if (!TextUtils.isEmpty(config.adContentLocalCdn)) {
            AdManager.getInstance().setAdContentLocalCdn(config.adContentLocalCdn)
        }
        config.adVastResolvingTimeout?.let {
            AdManager.getInstance().setAdVastResolvingTimeout(it)
        }
        PlayerInfo.getInstance()
            .fetchInfo(config.playerFiltersUrl, PlayerType.AUDIO_VIDEO)
            .setAutoRefresh(true)
            .subscribe(PlayerInfoSubscriber())
        config.adPlayerUrl?.let { AdPreferences.playerUrl.set(it) }
    }

    private fun applyVoteSettings(voteSettings: VoteOfferParams) {
        // In the order applyVoteSettings takes them: revision, launch count, watch count, seconds
        // to count, seconds to notify, flag (each the value whose resource default it shares).
        VoteManager.getInstance().applyVoteSettings(
            voteSettings.cooldown,
            voteSettings.maxVotes,
            voteSettings.voteCount,
            voteSettings.watchThreshold,
            voteSettings.repeatInterval,
            voteSettings.enabled
        )
    }

    /**
     * A getter with no backing field, so the initializer of config can call it even though it is
     * declared later.
     */
    private val cacheFile get() = SerializableStorage.fileFor("configData")
}
