/*
 * Plays the device's calendar provider for tests, keeping events and reminders in memory for as
 * long as the provider lives. insert stores a copy of the given values and answers with a uri
 * carrying the new row's id. delete removes only events, and update changes nothing. query picks
 * one of three answers by the uri's first path segment: calendars gives a single row with id 1,
 * instances lists the events that overlap a window and may also match a title, and any other path
 * lists every event with the union of all stored keys as its columns.
 */
package com.talnemex.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

/**
 * The device's calendar, as far as the app uses it: one primary calendar, events and reminders kept
 * in memory, and the instances of the events in a time window (optionally matching a title).
 */
class CalendarProvider : ContentProvider() {
    /**
     * LinkedHashMap keeps insertion order, so every query lists events in the order they were
     * added.
     */
    private val events = LinkedHashMap<Long, ContentValues>()
    private val reminders = ArrayList<ContentValues>()
    /**
     * Event ids start at 1 and only ever grow, so an id is not reused after its event is deleted.
     */
    private var nextId = 1L

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Copies the values so that later changes by the caller don't reach the stored row; null
        // values store an empty row.
        val row = ContentValues(values ?: ContentValues())
        // Events get the next id, while a reminder's id is its 1-based position in the list (the
        // third reminder inserted gets 3); any other path stores nothing and returns null.
        return when (uri.pathSegments.firstOrNull()) {
            "events" -> nextId++.let { id -> events[id] = row; ContentUris.withAppendedId(uri, id) }
            "reminders" -> { reminders += row; ContentUris.withAppendedId(uri, reminders.size.toLong()) }
            else -> null
        }
    }

    /**
     * selection is ignored; the result is 1 when an event with the uri's id existed and was
     * removed, and 0 otherwise.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (uri.pathSegments.firstOrNull() == "events" && events.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val segments = uri.pathSegments
        return when (segments.firstOrNull()) {
            "calendars" -> MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf<Any>(1L)) }
            // instances/when/<begin>/<end> or instances/search/<begin>/<end>/<title>
            "instances" -> {
                // segments[1] ("when" or "search") is not checked; only the count of segments
                // decides whether a title filter applies.
                val begin = segments[2].toLong()
                val end = segments[3].toLong()
                val search = segments.getOrNull(4)
                // With no projection given, each row carries only the event id.
                val columns = projection ?: arrayOf(CalendarContract.Instances.EVENT_ID)
                MatrixCursor(columns).apply {
                    for ((id, e) in events) {
                        val start = e.getAsLong(CalendarContract.Events.DTSTART)
                        val stop = e.getAsLong(CalendarContract.Events.DTEND)
                        // Bounds are inclusive: an event running from 10 to 20 is kept for a
                        // window from 20 to 30, because its end equals the window's begin.
                        if (stop < begin || start > end) continue
                        // The title match is a case-sensitive substring test, and an event without
                        // a title is dropped whenever a search is given.
                        if (search != null && e.getAsString(CalendarContract.Events.TITLE)?.contains(search) != true) continue
                        // BEGIN and END come from the event's DTSTART and DTEND; any other column
                        // reads the stored value, which is null when that key is absent.
                        addRow(columns.map { c ->
                            when (c) {
                                CalendarContract.Instances.EVENT_ID -> id
                                CalendarContract.Instances.BEGIN -> start
                                CalendarContract.Instances.END -> stop
                                else -> e.get(c)
                            }
                        })
                    }
                }
            }
            else -> {
                // Columns are _ID and then every key seen in any event, deduplicated in first-seen
                // order, so an event lacking a key gets null in that column.
                val columns = arrayOf(CalendarContract.Events._ID) + events.values.flatMap { it.keySet() }.distinct()
                MatrixCursor(columns).apply {
                    for ((id, e) in events) addRow(columns.map { c -> if (c == CalendarContract.Events._ID) id else e.get(c) })
                }
            }
        }
    }
}
