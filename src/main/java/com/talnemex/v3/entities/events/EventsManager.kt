/*
 * Loads events per channel on demand, keeps them in a shared cache by channel and loaded interval,
 * and turns them into per-channel EpgInfo for a given time. observeEvents loads only the gaps the
 * cache lacks, stores them, then reads back from the cache and trims the result to the requested
 * range. observeCurrentEvents re-evaluates once a minute against NTP time and asks the fetcher to
 * load any channel that is missing or still Loading.
 */
package com.talnemex.v3.entities.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.tv.guide.core.EventsCache
import com.talnemex.tv.guide.core.EventsCacheFetcher
import com.talnemex.tv.guide.core.schedule.EventsParams
import com.talnemex.tv.guide.core.schedule.Interval
import com.talnemex.tv.guide.core.schedule.IntervalWithEvents
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.LogTv
import com.talnemex.v3.interactors.epg.PeriodEventsInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import rx.Observable
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Loading events by demand, caches them and provide current events to the items views
 */
object EventsManager {

    private val loadEvents = PeriodEventsInteractor()

    private val ntp: Ntp = Ntp.getInstance(TvApplication.AppContextWrapper.getAppContext())

    val cache = EventsCache(RawEventItem::startAt, RawEventItem::endAt)
    /**
     * The fetcher window runs from the start of the day epgPageDaysBackward days ago to the end of
     * the day epgPageDaysForward days ahead, and is computed once when the object is first used.
     */
    val eventsFetcher = EventsCacheFetcher(
        loadEvents,
        cache,
        ConfigLoader.config.epgPageDaysBackward.let { daysBack ->
            Day.forDate(Date()).plusDays(-daysBack).startAt.time
        },
        ConfigLoader.config.epgPageDaysForward.let { daysAhead ->
            Day.forDate(Date()).plusDays(daysAhead).endAt.time
        }
    )

    /**
     * Returns the parts of from–to not covered by cached intervals, walking them in start order.
     * For example, cached 10–12 and 14–16 with a request of 9–17 gives 9–10, 12–14 and 16–17.
     */
    private fun findIntervalsToLoad(channelId: String, from: Date, to: Date): List<Interval> {
        var start = from
        val newIntervals = mutableListOf<Interval>()
        cache.getIntervals(channelId).sortedBy { it.start }.forEach { interval ->
            if (start.before(interval.start)) {
                val newInterval = Interval(start, interval.start)
                newIntervals.add(newInterval)
            }
            start = interval.end
        }
        if (start.before(to)) {
            newIntervals.add(Interval(start, to))
        }
        return newIntervals
    }

    /**
     * Returns Loading when no interval is cached around the time or the interval does not cover
     * it. Otherwise it returns the first event covering the time, or WithoutEvent when the loaded
     * interval has no event there.
     */
    private fun getEpgInfo(intervalWithEvents: IntervalWithEvents<RawEventItem>?, time: Long) =
        run {
            val interval = intervalWithEvents?.interval
            if (intervalWithEvents == null ||
                interval == null ||
                !interval.containsMillis(time)
            ) {
                EpgInfo.Loading
            } else {
                intervalWithEvents
                    .events
                    .firstOrNull { event -> isEventAt(event, time) }
                    ?.let { EpgInfo.WithEvent(it) }
                    ?: EpgInfo.WithoutEvent
            }
        }

    /**
     * Both bounds are inclusive, so at a shared boundary two adjacent events match and the earlier
     * one in list order wins.
     */
    private fun isEventAt(event: RawEventItem, time: Long) =
        event.startAt.time <= time && event.endAt.time >= time

    fun observeEvents(channelId: String, from: Date, to: Date): Single<List<RawEventItem>> {
        if (to < from) {
            throw IllegalArgumentException("'to' should be greater or equal 'from'")
        }
        return Single.fromCallable { findIntervalsToLoad(channelId, from, to) }
            .flatMap { intervalsToLoad ->
                LogTv.d(this, "loading all channel events $intervalsToLoad")
                val channelEventsIntervals =
                    intervalsToLoad
                        .map { interval ->
                            loadEvents
                                .interact(
                                    EventsParams(
                                        endsAfter = interval.start,
                                        startsBefore = interval.end,
                                        channelId = channelId
                                    )
                                )
                                .map { rawEvents ->
                                    IntervalWithEvents(interval, rawEvents)
                                }
                        }

                // With no gaps, a ready Unit lets the chain go straight to reading the cache.
                if (channelEventsIntervals.isEmpty()) {
                    Single.just(Unit)
                } else {
                    // zip waits for every gap load. If any load fails, the Single fails and none
                    // of the results is stored.
                    Single
                        .zip(channelEventsIntervals) { intervals ->
                            intervals.forEach { serviceAndEvents ->
                                @Suppress("UNCHECKED_CAST")
                                val loadedInterval = serviceAndEvents as IntervalWithEvents<RawEventItem>
                                cache.storeLoadedEvents(
                                    channelId,
                                    loadedInterval.interval,
                                    loadedInterval.events
                                )
                            }
                        }
                }
            }
            .map {
                // Reads the cached events around from, combining earlier and fresh loads. The next
                // step keeps only events overlapping from–to with strict bounds, so one ending
                // exactly at from is dropped.
                cache.getChannelEventsAroundTime(channelId, from)?.events ?: emptyList()
            }
            .map { events ->
                events.filter { it.startAt.before(to) && it.endAt.after(from) }
            }
    }

    /**
     * Returns current events for the list of the channels ids. It will be reloaded every minute.
     * If at least for one channel current event is absent - it will be subscribed to [eventsFetcher] to get
     */
    fun observeCurrentEvents(channelsIds: List<String>): Observable<Map<String, EpgInfo>> {
        // An empty id list emits one empty map without starting the timer.
        if (channelsIds.isEmpty()) return Observable.just(emptyMap())
        return Observable
            .interval(0, 1, TimeUnit.MINUTES)
            .switchMap {
                // NTP time is read on each tick, and switchMap drops the previous minute's stream.
                val currentTime = Date(ntp.currentTime)
                observeAndFetchEventsByTime(channelsIds, currentTime)
            }
    }

    fun observeAndFetchEventsByTime(
        channelsIds: List<String>,
        time: Date
    ): Observable<Map<String, EpgInfo>> {
        // Each cache emission is mapped to EpgInfo, and channels that are absent or Loading are
        // requested from the fetcher. This can repeat on each emission until the data covers the
        // time.
        return cache.observeLoadedIntervalsAroundTime(channelsIds, time)
            .map { intervalsMap -> intervalsMap.mapValues { getEpgInfo(it.value, time.time) } }
            .doOnNext { infosMap ->
                val channelsToLoad = channelsIds.filter {
                    val info = infosMap[it]
                    info == null || info == EpgInfo.Loading
                }
                if (channelsToLoad.isNotEmpty()) {
                    LogTv.d(this, "fetching channels current events")
                    eventsFetcher.requestEvents(channelsToLoad, time)
                }
            }
    }

}
