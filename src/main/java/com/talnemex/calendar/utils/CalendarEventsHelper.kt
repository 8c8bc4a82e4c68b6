/*
 * Adds, finds and deletes device calendar events through the Android calendar content provider,
 * and falls back to the system calendar editor when permissions or the API level rule out a direct
 * write. addEventToCalendar is the entry point: it either inserts an Events row with a 15-minute
 * alert reminder, or launches an ACTION_EDIT intent. Both paths put a channel link ahead of the
 * description, built from a deeplink config that is either set through setDeeplinkConfig or built
 * from string resources on first use and then cached in this object. The lookup methods match
 * provider instances on exact title, begin, end and location.
 */
package com.talnemex.calendar.utils

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.util.Date
import java.util.TimeZone

object CalendarEventsHelper {

    /**
     * Returned whenever the editor path is taken, whether or not a calendar app resolves the
     * intent; it differs from null, which means the direct insert produced no id.
     */
    private const val NO_CALENDAR_APP = -2L

    /**
     * Once set, getDeeplinkConfig returns this instance and never rereads the string resources;
     * setDeeplinkConfig replaces it.
     */
    private var deeplinkConfig: DeeplinkConfig? = null

    /**
     * Returns the new event row id, parsed from the last path segment of the inserted uri, or null
     * when the insert returns null or that segment is not numeric; a reminder is added only when
     * an id was parsed.
     */
    private fun insertEvent(info: EventInfo, context: Context): Long? {

        val cr = context.contentResolver

        val values = ContentValues().apply {
            // Below JELLY_BEAN_MR1 calendar 1 is used without a query; getPrimaryCalendarId also
            // falls back to 1.
            val calendarId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) getPrimaryCalendarId(context) else 1L
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, info.title)
            put(CalendarContract.Events.DTSTART, info.startDate.time)
            put(CalendarContract.Events.DTEND, info.endDate.time)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(CalendarContract.Events.EVENT_LOCATION, info.location)
            put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED)

            var description = ""
            getDeeplinkConfig(context).let { config ->
                val channelId = info.channelId
                if (config.isComplete && channelId.isNotEmpty()) {
                    val uri = String.format(config.uriFormat, config.webScheme, config.webHost, channelId)
                    // Allow open custom app from calendar.
                    put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.packageName)
                    put(CalendarContract.Events.CUSTOM_APP_URI, String.format(config.customAppFormat, config.scheme, channelId))
                    // The watch_item string receives the web uri as its one format argument; two
                    // newlines separate it from the caller's description.
                    description = "${String.format(context.resources.getString(R.string.watch_item), uri)}\n\n"
                }
            }
            put(CalendarContract.Events.DESCRIPTION, "$description${info.description}")
        }
        val uri = cr.insert(CalendarContract.Events.CONTENT_URI, values)
        val reminderId = uri?.lastPathSegment?.toLongOrNull()
        if (reminderId != null) {
            insertReminder(cr, reminderId)
        }
        return reminderId
    }

    @JvmStatic
    fun findEventId(
        context: Context,
        event: EventInfo
    ): Long? {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            val projection = arrayOf(
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.EVENT_LOCATION
            )

            // The window is moved 1 ms inward at each end, and the title is passed as the search
            // text; matchesEvent still requires exact equality of all four fields.
            CalendarContract.Instances.query(
                context.contentResolver,
                projection,
                event.startDate.time + 1,
                event.endDate.time - 1,
                event.title
            ).use { cursor ->
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        if (matchesEvent(cursor, event)) {
                            // Only the first matching instance is returned.
                            return cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID))
                        }
                    } while (cursor.moveToNext())
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findMatchingEvents(
        context: Context,
        events: List<EventInfo>
    ): MutableList<EventInfo> {
        val matchingEvents: MutableList<EventInfo> = mutableListOf()
        // The window runs from the earliest start to the latest end; an empty list gives a
        // zero-length window at the current time.
        val fromDate = events.minByOrNull { it.startDate }?.startDate ?: Date()
        val toDate = events.maxByOrNull { it.endDate }?.endDate ?: Date()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            val projection = arrayOf(
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.EVENT_LOCATION
            )

            val cursor = CalendarContract.Instances.query(
                context.contentResolver,
                projection,
                fromDate.time,
                toDate.time
            )

            if (cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    // Each instance row is credited to the first matching event in the list, and
                    // that caller-owned object is mutated. If several rows match the same event,
                    // it is added once per row.
                    events.firstOrNull {
                        matchesEvent(cursor, it)
                    }?.let {
                        it.reminderId =
                            cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID))
                        matchingEvents.add(it)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return matchingEvents
    }

    /**
     * Times must be equal to the millisecond. A null title or location in the provider never
     * equals the non-null field.
     */
    private fun matchesEvent(cursor: Cursor, event: EventInfo) = event.title == cursor.getString(
        cursor.getColumnIndex(
            CalendarContract.Instances.TITLE
        )
    ) &&
            event.startDate.time == cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.BEGIN)) &&
            event.endDate.time == cursor.getLong(cursor.getColumnIndex(CalendarContract.Instances.END)) &&
            event.location == cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION))

    /**
     * reminderId is the event row id from addEventToCalendar or findEventId; the result is true
     * when at least one row was deleted.
     */
    @JvmStatic
    fun deleteEvent(context: Context, reminderId: Long): Boolean {
        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, reminderId)
        val rows: Int = context.contentResolver.delete(deleteUri, null, null)
        return rows > 0
    }

    private fun openCalendarEditor(info: EventInfo, activity: Activity) {
        Intent().apply {
            putExtra(CalendarContract.Events.TITLE, info.title)
            putExtra(
                CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                info.startDate.time
            )
            putExtra(
                CalendarContract.EXTRA_EVENT_END_TIME,
                info.endDate.time
            )

            var description = ""
            getDeeplinkConfig(activity).let { config ->
                val channelId = info.channelId
                if (config.isComplete && channelId.isNotEmpty()) {
                    val uri = String.format(config.uriFormat, config.webScheme, config.webHost, channelId)
                    description = "${String.format(activity.resources.getString(R.string.watch_item), uri)}\n\n"
                }
            }
            description = "$description${info.description}"
            // The event item MIME type with ACTION_EDIT asks a calendar app to open its editor
            // prefilled with these extras; nothing is written until the user saves.
            type = "vnd.android.cursor.item/event"
            action = Intent.ACTION_EDIT
            putExtra("description", description)
            putExtra("eventLocation", info.location)
        }.also {
            // resolveActivity guards startActivity, which would otherwise throw when no app
            // handles the intent.
            if (activity.packageManager.resolveActivity(it, 0) != null) {
                activity.startActivity(it)
            } else {
                showMessage(R.string.no_calendar_app, activity)
            }
        }
    }

    private fun insertReminder(cr: ContentResolver, eventId: Long) {
        // reminder insert
        val values = ContentValues()
        // Alert 15 minutes before the event start.
        values.put(CalendarContract.Reminders.MINUTES, 15)
        values.put(CalendarContract.Reminders.EVENT_ID, eventId)
        values.put(
            CalendarContract.Reminders.METHOD,
            CalendarContract.Reminders.METHOD_ALERT
        )
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values)
    }

    private fun showMessage(
        @StringRes messageRes: Int,
        context: Context
    ) {
        // The string is resolved on the calling thread and the toast is posted to the main looper,
        // so this may be called from any thread.
        context.resources.getString(messageRes).also { message ->
            runOnMainThread {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).apply {
                    setGravity(Gravity.CENTER, 0, 0)
                    show()
                }
            }
        }
    }

    /**
     * Takes the _ID of the first visible primary calendar; a null or empty cursor gives 1.
     */
    private fun getPrimaryCalendarId(context: Context): Long {
        // Run query
        val cur: Cursor? = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + " = 1 ",
            null,

            null
        )

        // Use the cursor to step through the returned records
        return cur?.use {
            while (it.moveToNext()) {
                val calID =
                    it.getLong(0)
                return@use calID
            }
            1L
        } ?: 1L
    }

    private fun runOnMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }

    fun addEventToCalendar(activity: Activity, info: EventInfo): Long? {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR of the two checks equals
        // 0 only when both are granted; for example 0 or -1 gives -1. The API must also be at
        // least M, otherwise the editor is opened.
        val res =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                .or(
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.READ_CALENDAR
                    )
                ) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        return if (!res) {
            openCalendarEditor(info, activity)
            NO_CALENDAR_APP
        } else {
            insertEvent(info, activity)
        }
    }

    /**
     * Takes effect on the next insert or editor call. uriFormat receives web scheme, web host and
     * channel id in that order; customAppFormat receives scheme and channel id.
     */
    fun setDeeplinkConfig(
        deeplinkScheme: String,
        deeplinkWebHost: String,
        deeplinkWebScheme: String,
        deeplinkUriFormat: String,
        deeplinkCustomAppFormat: String
    ) {
        deeplinkConfig = DeeplinkConfig(deeplinkScheme, deeplinkWebHost, deeplinkWebScheme, deeplinkUriFormat, deeplinkCustomAppFormat)
    }

    /**
     * The resource-based default is built once and cached, so later resource or locale changes are
     * not picked up.
     */
    private fun getDeeplinkConfig(context: Context): DeeplinkConfig {
        return deeplinkConfig ?:
            DeeplinkConfig(
                scheme =  context.getString(R.string.deeplink_scheme),
                webHost =   context.getString(R.string.deeplink_web_host),
                webScheme =   context.getString(R.string.deeplink_web_scheme),
                uriFormat =  "%s://%s/channel/%s",
                customAppFormat =   "%s://channel/%s"
            ).also { deeplinkConfig = it }
    }

    /**
     * A data class, so events with equal fields compare equal; reminderId is filled in by
     * findMatchingEvents.
     */
    data class EventInfo(
        val title: String = "",
        val startDate: Date = Date(),
        val endDate: Date = Date(),
        val description: String = "",
        val channelId: String = "",
        val location: String = "",
        val eventId: String = "",
        var reminderId: Long? = null
    )

    private class DeeplinkConfig(
        val scheme: String,
        val webHost: String,
        val webScheme: String,
        val uriFormat: String,
        val customAppFormat: String
    ) {
        /**
         * Only the three scheme and host parts are checked; the format strings are used as given.
         */
        val isComplete =
            scheme.isNotEmpty() && webHost.isNotEmpty() && webScheme.isNotEmpty()
    }
}
