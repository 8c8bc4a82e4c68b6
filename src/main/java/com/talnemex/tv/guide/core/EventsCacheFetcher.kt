package com.talnemex.tv.guide.core

import com.talnemex.difflist.Identifiable
import com.talnemex.kotlin.extensions.rx.subscribeSafely
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.tv.guide.core.schedule.EventsParams
import com.talnemex.tv.guide.core.schedule.Interval
import rx.Single
import rx.Subscription
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Helps to pre-fetch EPG events for a list of channels and store them into [EventsCache].
 * Stores one on-going request and one pending request in order to prioritize more recent requests
 */
class EventsCacheFetcher<TRawEvent : Identifiable>(
    private val getEvents: SingleUseCase<List<TRawEvent>, in EventsParams>,
    private val cache: EventsCache<TRawEvent>,
    private val minTime: Long,
    private val maxTime: Long
) {
    /**
     * A non-null subscription means a request is in flight. channelIds and time hold only the
     * latest request, so an older one that has not started yet is overwritten.
     */
    @Volatile
    private var subscription: Subscription? = null
    private var channelIds: List<String>? = null
    private var time: Date? = null

    private val windowMillis = TimeUnit.HOURS.toMillis(12)
    private val minEvents = 2

    /**
     * Find the gap between loaded intervals in cache around provided [time].
     * Returns null if [time] is already covered by cache or there is no gap
     */
    private fun findCachedInterval(channelId: String, time: Date): Interval? {
        val intervals = cache.getIntervals(channelId)
        return if (intervals.any { it.contains(time) }) {
            // selected time is already in cache
            // no need to request more data
            null
        } else {
            val start = intervals
                .filter { it.end < time }
                .maxByOrNull { it.end }
                ?.end
                ?: Date(0)
            val end = intervals
                .filter { it.start > time }
                .minByOrNull { it.start }
                ?.start
                ?: Date(Long.MAX_VALUE)
            // Example: cached [00:00, 06:00] and [18:00, 24:00] with time 12:00 give the gap
            // [06:00, 18:00]. With nothing cached, the gap runs from Date(0) to
            // Date(Long.MAX_VALUE) and is narrowed later by clipInterval.
            if (start < end) Interval(start, end) else null
        }
    }

    /**
     * Check if already loaded events around provided [time] contain enough events before or after this time
     * Provide a new interval if not enough events and more data can be loaded
     */
    private fun computeMissingInterval(channelId: String, time: Date): Interval? {
        val loadedEvents = cache.getChannelEventsAroundTime(channelId, time)
        if (loadedEvents == null) {
            // selected time is not in cache
            return null
        } else {
            // check if no less than X events before and after selected time
            val selectedEventId = cache
                .findEventIdAt(loadedEvents.events, time)
                ?: return null

            return when {
                // selectedEventId is an index into loadedEvents.events, so this means fewer than
                // two events before the selected one.
                selectedEventId < minEvents -> {
                    // not enough events before the selected one:
                    // load the window preceding the loaded interval
                    Interval(loadedEvents.interval.start.time - windowMillis, loadedEvents.interval.start.time)
                }

                // This counts the events after the selected one: index 7 of 10 events gives 2 and passes.
                loadedEvents.events.size - selectedEventId - 1 < minEvents -> {
                    // not enough events after the selected one:
                    // load the window following the loaded interval
                    Interval(loadedEvents.interval.end.time, loadedEvents.interval.end.time + windowMillis)
                }

                else -> {
                    // there are enough events before and after selected time in cache
                    // no need to load more data
                    null
                }
            }
        }
    }

    /**
     * The check outside the lock skips locking in the common busy case. The check inside the lock
     * ensures only one request starts.
     */
    private fun loadIfIdle() {
        if (subscription == null) {
            synchronized(this) {
                if (subscription == null) {
                    // When nothing is missing, buildLoadRequest returns null and subscription
                    // stays null, so the next requestEvents can start a load.
                    subscription = buildLoadRequest()
                        ?.subscribeSafely(onError = { clearSubscription() }, onSuccess = { loadedIntervals ->
                            loadedIntervals.forEach { cache.storeLoadedEvents(it.channelId, it.interval, it.events) }
                            clearSubscription()
                            // try load next interval after request completion
                            // in order to perform request with a recent interval
                            loadIfIdle()
                        })
                }
            }
        }
    }

    private fun buildLoadRequest(): Single<List<LoadedInterval<TRawEvent>>>? {
        // Local copies read each field once, so a concurrent requestEvents cannot mix old and new
        // values within one build.
        val channelIds = channelIds
        val time = time
        if (channelIds != null && time != null) {
            val requests = channelIds
                .map { channelId ->
                    (findCachedInterval(channelId, time) ?: computeMissingInterval(channelId, time))
                        ?.let { clipInterval(time, it) }
                        ?.let { loadEvents(channelId, it) }
                }
                .filterNotNull()
            // zip fails as a whole if any channel's request fails, and then nothing from that
            // batch is stored. filterIsInstance turns zip's untyped results back into typed
            // values.
            return if (requests.isEmpty()) null else Single.zip(requests) { it.filterIsInstance<LoadedInterval<TRawEvent>>() }
        }
        return null
    }

    private fun clearSubscription() = synchronized(this) {
        subscription = null
    }

    private fun loadEvents(channelId: String, interval: Interval): Single<LoadedInterval<TRawEvent>> {
        return getEvents
            .interact(EventsParams(channelId = channelId, endsAfter = interval.start, startsBefore = interval.end))
            .map { LoadedInterval(channelId, interval, it) }
    }

    /**
     * Clamps the time into the range minTime to maxTime, so open-ended gaps become finite.
     */
    private fun clampToBounds(date: Date): Long = date.time.coerceAtMost(maxTime).coerceAtLeast(minTime)

    /**
     * Clip provided interval by [windowMillis], leaving provided time in its center if possible
     */
    private fun clipInterval(time: Date, interval: Interval): Interval? {
        val timeMillis = time.time
        val startMillis = clampToBounds(interval.start)
        val endMillis = clampToBounds(interval.end)
        val period = endMillis - startMillis
        if (period > 0) {
            if (period <= windowMillis) {
                // interval is small and can be completely placed in the requested window
                // leave as is
                return Interval(startMillis, endMillis)
            } else {
                // Example with a 12 h window and an interval of [0 h, 48 h]. Time 40 h gives [36
                // h, 48 h], time 5 h gives [0 h, 12 h], and time 24 h gives [18 h, 30 h].
                return when {
                    // check if end of interval is too close to the selected time and move entire window to left
                    endMillis - timeMillis < windowMillis -> Interval(
                        start = endMillis - windowMillis,
                        end = endMillis
                    )

                    // check if start of interval is too close to selected time and move entire window to right
                    timeMillis - startMillis < windowMillis -> Interval(
                        start = startMillis,
                        end = startMillis + windowMillis
                    )

                    else -> Interval(
                        start = timeMillis - windowMillis / 2,
                        end = timeMillis + windowMillis / 2
                    )
                }
            }
        } else {
            // interval is empty after clamping - avoid processing it further
            return null
        }
    }

    /**
     * If a load is already running, these values are picked up by the loadIfIdle call made when it
     * completes.
     */
    fun requestEvents(channelsIds: List<String>, time: Date) {
        this@EventsCacheFetcher.time = time
        this@EventsCacheFetcher.channelIds = channelsIds
        loadIfIdle()
    }

    private data class LoadedInterval<TEvent>(
        val channelId: String,
        val interval: Interval,
        val events: List<TEvent>
    )
}
