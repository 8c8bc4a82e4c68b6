/*
 * Estimates how far the device clock is from an NTP server so that currentTime can report
 * server-aligned time. The offset comes from an RxSingleCache that runs requestNtpDiffSync on the
 * io scheduler. Each value the cache emits is copied into the volatile timeOffset. The server name
 * comes from a string resource and is replaced by a non-empty name from the loaded config.
 */
package com.talnemex.api

import android.content.Context
import android.os.SystemClock
import com.talnemex.smartphone.ResourceIds
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.RxSingleCache
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers

class Ntp private constructor(ctx: Context) {
    @Volatile
    private var timeOffset: Long = 0
    @Volatile
    private var ntpServer: String = ctx.getString(ResourceIds.default_ntp_server)

    private val offsetCache = RxSingleCache(
            enableBackgroundUpdate = true,
            refreshInterval = TimeUnit.MINUTES.toMillis(5), // Background update of offset after this interval
            invalidateInterval = TimeUnit.HOURS.toMillis(1), // After this interval the cached value is lost and the new update will be required
            singleFactory = {
                Single.fromCallable<Long> {
                    // requestNtpDiffSync returns zero on failure, so zero becomes an error and is
                    // never cached as an offset.
                    requestNtpDiffSync().also {
                        if (it == 0L) {
                            throw Exception()
                        }
                    }
                }
            })

    companion object {
        private var instance: Ntp? = null

        @Synchronized
        fun getInstance(ctx: Context): Ntp {
            if (instance == null)
                instance = Ntp(ctx)
            return instance!!
        }
    }

    init {
        ConfigLoader.loadConfigCached().subscribeBy { config ->
            if (config.ntpServer.isNotEmpty())
                ntpServer = config.ntpServer
        }
        subscribeOnTimeOffset()
    }

    private fun subscribeOnTimeOffset(): Subscription = getOffsetObservable().subscribeBy { offset -> timeOffset = offset }

    @Synchronized
    private fun requestNtpDiffSync(): Long {
        val client = DateUtils2()
        if (client.requestTime(ntpServer, 10000)) {
            // This is server time now, the NTP reading plus the realtime elapsed since it was
            // taken; a device clock 1000 ms ahead gives an offset of 1000, which currentTime
            // subtracts.
            val nowAsPerServer = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference()
            return System.currentTimeMillis() - nowAsPerServer
        } else
            return 0L
    }

    val currentTime: Long
        get() {
            // With nothing cached, a fetch is started, but this call still returns using the last
            // known offset, or zero before any success.
            if (!offsetCache.isCached())
                subscribeOnTimeOffset()

            return System.currentTimeMillis() - timeOffset
        }

    fun getOffsetObservable(): Observable<Long> = offsetCache.getOrCreateSingle()
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
}
