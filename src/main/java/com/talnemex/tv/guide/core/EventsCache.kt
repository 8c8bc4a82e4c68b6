/*
 * Keeps each channel's loaded EPG intervals with their events, merging each newly stored load with
 * every interval it overlaps. storeLoadedEvents updates the concurrent map and then emits the
 * channel id, which makes the observe methods recompute, for each watched channel, the interval
 * that contains a given time.
 */
package com.talnemex.tv.guide.core

import com.talnemex.difflist.Identifiable
import com.talnemex.tv.guide.core.schedule.Interval
import com.talnemex.tv.guide.core.schedule.IntervalWithEvents
import rx.Observable
import rx.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Simple class to keep EPG events w/o duplicates
 */
class EventsCache<TEvent : Identifiable>(val getEventStartTime: (TEvent) -> Date, val getEventEndTime: (TEvent) -> Date) {

    private val eventsByChannel = ConcurrentHashMap<String, List<IntervalWithEvents<TEvent>>>()
    private val eventsChanged = PublishSubject.create<String>()

    /**
     * Narrows the requested interval to the span the events actually cover: requesting 10:00–14:00
     * and receiving events from 11:00 to 13:00 stores 11:00–13:00; with no events the request
     * stays unchanged.
     */
    private fun clampInterval(interval: Interval, events: List<TEvent>): Interval {
        return Interval(
            start = maxOf(interval.start, EventTimes.minStartTime(events, getEventStartTime) ?: interval.start),
            end = minOf(interval.end, EventTimes.maxEndTime(events, getEventEndTime) ?: interval.end)
        )
    }

    /**
     * The merged interval runs from the earliest start to the latest end of the parts. Events are
     * de-duplicated by id, keeping the first occurrence, then sorted by start time. start and end
     * are only fallbacks for an empty list.
     */
    private fun mergeSegments(
        list: List<IntervalWithEvents<TEvent>>,
        start: Date,
        end: Date
    ): IntervalWithEvents<TEvent> {
        val startTime = list.minByOrNull { it.interval.start }?.interval?.start ?: start
        val endTime = list.maxByOrNull { it.interval.end }?.interval?.end ?: end
        val mergedEvents = list.flatMap { it.events }
            .distinctBy { it.id }
            .sortedBy(getEventStartTime)
        return IntervalWithEvents(Interval(startTime, endTime), mergedEvents)
    }

    fun observeLoadedIntervalsAroundTime(
        channelsIds: List<String>,
        time: Date,
    ): Observable<Map<String, IntervalWithEvents<TEvent>>> {
        // Emits once on subscribe via startWith, then again whenever one of the given channels is
        // stored; updates for other channels are filtered out.
        return eventsChanged
            .onBackpressureLatest()
            .filter { channelsIds.contains(it) }
            .map { }
            .startWith(Unit)
            .map {
                // Channels with no interval containing time are left out of the map.
                channelsIds
                    .map { channelId ->
                        getChannelEventsAroundTime(channelId, time)?.let { channelId to it }
                    }
                    .filterNotNull()
                    .toMap()
            }
    }

    fun observeEventsAroundTime(channelsIds: List<String>, time: Date): Observable<Map<String, List<TEvent>>> {
        return observeLoadedIntervalsAroundTime(channelsIds, time).map { it.mapValues { it.value.events } }
    }

    fun getChannelEventsAroundTime(
        id: String,
        time: Date,
    ): IntervalWithEvents<TEvent>? {
        val events = eventsByChannel[id] ?: return null
        return events.firstOrNull { it.interval.containsMillis(time.time) }
    }

    fun getIntervals(channelId: String): List<Interval> {
        return eventsByChannel[channelId]?.map { it.interval } ?: listOf()
    }

    /**
     * Returns the index, not an id, of the event covering selectedTime (start inclusive, end
     * exclusive); otherwise the index of the event whose start or end is nearest; null only for an
     * empty list.
     */
    fun findEventIdAt(events: List<TEvent>, selectedTime: Date): Int? {
        val loadedEvents = events
            .withIndex()
        val indexOfEvent = loadedEvents
            .firstOrNull { selectedTime.time >= getEventStartTime(it.value).time && selectedTime.time < getEventEndTime(it.value).time }
            ?: loadedEvents.minByOrNull { minOf(
                abs(selectedTime.time - getEventStartTime(it.value).time),
                abs(selectedTime.time - getEventEndTime(it.value).time)
            ) }
        return indexOfEvent?.index
    }

    fun storeLoadedEvents(channelId: String, requestedInterval: Interval, receivedEvents: List<TEvent>) {
        val oldValue = eventsByChannel[channelId] ?: emptyList()
        val interval = clampInterval(requestedInterval, receivedEvents)
        val newPart = IntervalWithEvents(interval, receivedEvents)
        // Every old part overlapping the new one is removed and replaced by a single merged
        // segment.
        val overlappedParts = oldValue.filter {
            newPart.overlaps(it)
        }
        val mergedSegments = overlappedParts + newPart
        val mergedSegment = mergeSegments(mergedSegments, interval.start, interval.end)
        eventsByChannel[channelId] = (oldValue - mergedSegments + mergedSegment)
            .sortedWith(compareBy { maxOf(EventTimes.minStartTime(receivedEvents, getEventStartTime) ?: it.interval.start, it.interval.start) })
        // Notify Reactive subscribers
        eventsChanged.onNext(channelId)
    }
}
