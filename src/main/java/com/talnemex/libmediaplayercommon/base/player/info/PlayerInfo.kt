package com.talnemex.libmediaplayercommon.base.player.info

import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Player filter settings served as a document at the config's player-filters URL. The last
 * document fetched is kept in [info].
 */
class PlayerInfo private constructor() {
    private val client = OkHttpClient()

    @Volatile
    var info: String? = null
        private set

    /** A fetch of the document at url for one player type, started by [Fetch.subscribe]. */
    inner class Fetch(private val url: String?, val playerType: Any?) {
        private var autoRefresh = false

        /** With auto refresh the document is fetched again every [REFRESH_MINUTES]. */
        fun setAutoRefresh(autoRefresh: Boolean): Fetch {
            this.autoRefresh = autoRefresh
            return this
        }

        fun subscribe(subscriber: PlayerInfoSubscriber): Subscription {
            val target = url?.takeIf { it.isNotBlank() } ?: return Observable.empty<String>().subscribe(subscriber)
            val load = Observable.fromCallable { load(target) }
            val source = if (autoRefresh) {
                Observable.interval(0, REFRESH_MINUTES, TimeUnit.MINUTES).concatMap { load.onErrorResumeNext(Observable.empty()) }
            } else {
                load
            }
            return source
                .doOnNext { info = it }
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber)
        }
    }

    private fun load(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("player info: HTTP ${response.code()}")
            response.body()?.string().orEmpty()
        }

    fun fetchInfo(url: String?, playerType: Any?): Fetch = Fetch(url, playerType)

    companion object {
        private const val REFRESH_MINUTES = 60L

        private val shared by lazy { PlayerInfo() }

        @JvmStatic
        fun getInstance(): PlayerInfo = shared
    }
}
