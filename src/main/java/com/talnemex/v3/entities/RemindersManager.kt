/*
 * Keeps calendar reminders for program events in step with the device calendar and tells observers
 * which events have one. createReminder and removeReminder ask for calendar permissions, change
 * the calendar through CalendarEventsHelper, record the outcome in an LRU cache of event id to
 * reminder id, and then signal updateSubject. observeEventIdsWithReminders reruns its lookup on
 * each signal. It answers from the cache where it can and queries the calendar in one batch for
 * the rest, so later lookups for the same events skip the calendar.
 */
package com.talnemex.v3.entities

import android.Manifest
import android.util.LruCache
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.app.TvApplication
import com.talnemex.calendar.utils.CalendarEventsHelper
import com.talnemex.libcommonutils.Analytics
import com.talnemex.libcommonutils.PermissionsUtils
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.items.ProgramEventInfoItem
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

object RemindersManager {
    private val appContext by lazy { TvApplication.instance }
    /**
     * Fires after every cache change made by createReminder or a successful removeReminder, so
     * open observers recompute their reminder sets.
     */
    private val updateSubject = PublishSubject.create<Unit>()
    private val cache by lazy {
        // Map holding reminderId for each eventId. If reminderId is missed - value equals to -1
        LruCache<String, Long>(512)
    }

    /**
     * startWith gives subscribers an answer at once, and each later signal runs the lookup again;
     * switchMap drops a lookup still in flight when a newer signal arrives. The events list is
     * captured once, so a new list needs a new subscription.
     */
    fun observeEventIdsWithReminders(events: List<ProgramEventInfoItem>): Observable<Set<String>> = updateSubject
            .startWith(Unit)
            .observeOn(Schedulers.computation())
            .switchMap {
                events.getEventsIdsWithReminders()
                        .toObservable()
            }

    fun createReminder(event: ProgramEventInfoItem): Single<Boolean> {
        // Sent before the permission prompt, so it is recorded even when permission is denied.
        Analytics.sendEvent(AnalyticEventFactory.reminderEvent(event.channelId))

        return requestPermissions()
                .observeOn(Schedulers.computation())
                .map { isPermissionGranted ->
                    if (isPermissionGranted) {
                        val reminderId = CalendarEventsHelper.addEventToCalendar(
                                ActivityHolder.getActivity(),
                                event.createEventInfo()
                        )
                        // A null result from the calendar is cached as REMINDER_ID_NONE, so the
                        // event counts as having no reminder without another calendar query.
                        cache.put(event.id, reminderId ?: REMINDER_ID_NONE)
                        updateSubject.onNext(Unit)
                        // True only when a real reminder id came back; the cache and update signal
                        // change either way.
                        reminderId != null && reminderId != REMINDER_ID_NONE
                    } else {
                        false
                    }
                }
    }

    fun removeReminder(event: ProgramEventInfoItem): Single<Boolean> {
        return requestPermissions()
                .observeOn(Schedulers.computation())
                .flatMap { isPermissionGranted ->
                    if (isPermissionGranted) {
                        // Uses the cached id when present, otherwise looks it up in the calendar.
                        event.getReminderIdAsync()
                                .map { reminderId -> deleteReminder(reminderId) }
                                .doOnSuccess {
                                    // The cache and observers change only when the calendar delete
                                    // reports success; a failed delete leaves the old id cached.
                                    if (it) {
                                        cache.put(event.id, -1)
                                        updateSubject.onNext(Unit)
                                    }
                                }
                    } else {
                        Single.just(false)
                    }
                }
    }

    /**
     * Null (unknown) and -1 (no reminder) both return false without touching the calendar.
     */
    private fun deleteReminder(reminderId: Long?): Boolean = reminderId
            ?.takeIf { it != -1L }
            ?.let { id -> CalendarEventsHelper.deleteEvent(appContext, id) }
            ?: false

    private fun getCachedReminderId(id: String): Long? = cache.get(id)

    private fun List<ProgramEventInfoItem>.getEventsIdsWithReminders(): Single<Set<String>> {
        // Without both permissions no reminders are reported, and the cache is neither read nor
        // filled.
        if (!hasCalendarPermissions()) {
            return Single.just(emptySet())
        }
        // reminderId is null if the event is not cached yet, such entries are dropped here
        // all duplicates will be overwritten while adding to map
        val cachedEventsWithReminders = associateBy({ it.id }, { getCachedReminderId(it.id) })
                .filter { (_, reminderId) -> reminderId != null }
        // Events with no cache entry yet; they are resolved by one batched calendar query.
        // Example: A cached 42, B cached -1, C not cached and found as 7 gives the set {A, C}, and
        // C=7 is stored in the cache.
        val notCachedEventsIds = filterNot { cachedEventsWithReminders.containsKey(it.id) }

        return notCachedEventsIds.getRemindersByEventId()
                .doOnSuccess { it.loadRemindersByEventId() }
                .map { reminderByEventId ->
                    (cachedEventsWithReminders + reminderByEventId)
                            .filterValues { reminderId -> reminderId != null && reminderId != -1L }
                            .keys
                }
                .subscribeOn(Schedulers.computation())
    }

    /**
     * Null reminder ids are stored as -1 so those events count as cached from then on.
     */
    private fun Map<String, Long?>.loadRemindersByEventId() = forEach { (eventId, reminderId) ->
        cache.put(eventId, reminderId ?: -1L)
    }

    /**
     * Order of lookup: cache, then calendar when permitted, else null. A calendar result, found or
     * not, is written to the cache.
     */
    private fun ProgramEventInfoItem.getReminderIdAsync(): Single<Long?> = getCachedReminderId(id)
            ?.let { Single.just<Long?>(it) }
            ?: if (hasCalendarPermissions()) {
                Single.fromCallable<Long?> {
                    val reminderId = CalendarEventsHelper
                            .findEventId(appContext, createEventInfo())
                    cache.put(id, reminderId ?: REMINDER_ID_NONE)

                    reminderId
                }.subscribeOn(Schedulers.computation())
            } else {
                Single.just(null)
            }

    /**
     * Returns an entry for every event in the list: found events carry their reminder id, the rest
     * get REMINDER_ID_NONE. An empty list or missing permissions skips the calendar and gives an
     * empty map.
     */
    private fun List<ProgramEventInfoItem>.getRemindersByEventId(): Single<Map<String, Long?>> =
            if (hasCalendarPermissions() && isNotEmpty()) {
                Single.fromCallable<Map<String, Long?>> {
                    val result = CalendarEventsHelper.findMatchingEvents(appContext, map { it.createEventInfo() })
                            .associate { matchingEvent -> matchingEvent.eventId to matchingEvent.reminderId }
                    val notFoundEvents = filterNot { result.contains(it.id) }.associate { event -> event.id to REMINDER_ID_NONE }
                    result + notFoundEvents
                }
            } else {
                Single.just(emptyMap())
            }

    /**
     * Adding, finding and matching all build the event's fields here, so those calls get the same
     * values for one event.
     */
    private fun ProgramEventInfoItem.createEventInfo() = CalendarEventsHelper.EventInfo(
            name,
            startAt,
            endAt,
            "",
            channelId,
            "",
            id
    )

    /**
     * Prompts for both calendar permissions through the current activity. With no activity the
     * result is false, and request errors are logged and turned into false.
     */
    private fun requestPermissions(): Single<Boolean> = ActivityHolder.getActivity()
            ?.let { activity ->
                RxPermissions(activity)
                        .request(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                        .onErrorReturn { error ->
                            LogTv.e(this, error)
                            false
                        }
                        .toSingle()
            }
            ?: Single.just(false)

    /**
     * Checks both permissions without prompting; the cache lookups rely on this rather than on
     * requestPermissions.
     */
    private fun hasCalendarPermissions() = PermissionsUtils.isPermissionGranted(appContext, Manifest.permission.WRITE_CALENDAR) &&
            PermissionsUtils.isPermissionGranted(appContext, Manifest.permission.READ_CALENDAR)

    /** Stored in the cache for events that have no reminder */
    private const val REMINDER_ID_NONE = -1L
}
