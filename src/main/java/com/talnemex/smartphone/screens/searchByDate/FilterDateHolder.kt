/*
 * Keeps the current query and date range for the search screen and keeps them in step with local
 * broadcasts. The receiver is active only between register and unregister. It updates the query,
 * overwrites state silently, or opens the dialog, and the dialog holder reports new dates back
 * through its lambda. applyDates runs only when the query or the dates actually change.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.utils.Log
import com.talnemex.utils.TvLocalBroadcastManager
import java.util.Date

class FilterDateHolder(private val applyDates: (query: String?, startDate: Date?, endDate: Date?) -> Unit) {
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var query: String? = null
    private val receiver = ActionReceiver()
    private val dialogHolder = FilterDateDialogHolder { newStart, newEnd ->
        if (startDate != newStart || endDate != newEnd) {
            startDate = newStart
            endDate = newEnd
            applyDates(query, newStart, newEnd)
        }
    }

    /**
     * A missing key gives null; a present key is read as epoch milliseconds.
     */
    private fun Intent.getDateExtra(key: String): Date? =
            if (hasExtra(key)) extras?.let { Date(it.getLong(key)) } else null

    private inner class ActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                SEARCH_WITH_QUERY -> {
                    // A missing extra yields null, which still counts as a change when a query was
                    // set.
                    intent.getStringExtra("query").let {
                        if (it != query) {
                            query = it
                            applyDates(it, startDate, endDate)
                        }
                    }
                    Log.debugFor(this, "SEARCH_WITH_QUERY query=$query start=$startDate end=$endDate")
                }

                SHOW_FILTER_DATES_DIALOG -> {
                    Log.debugFor(this, "SHOW_FILTER_DATES_DIALOG")
                    showDialog(context)
                }

                UPDATE_FILTER_DATES_DIALOG -> {
                    // Overwrites all three values without calling applyDates, so the holder just
                    // mirrors what the sender reports.
                    startDate = intent.getDateExtra("start_date")
                    endDate = intent.getDateExtra("end_date")
                    query = intent.extras?.getString("query")
                    Log.debugFor(this, "UPDATE_SEARCH_DATA_DIALOG start=$startDate end=$endDate")
                }
            }
        }
    }

    fun register() {
        (TvLocalBroadcastManager.get()).registerReceiver(receiver, IntentFilter().apply {
            addAction(SEARCH_WITH_QUERY)
            addAction(SHOW_FILTER_DATES_DIALOG)
            addAction(UPDATE_FILTER_DATES_DIALOG)
        })
    }

    fun unregister() {
        (TvLocalBroadcastManager.get()).unregisterReceiver(receiver)
    }

    fun showDialog(context: Context) {
        dialogHolder.show(context, startDate, endDate)
    }

    companion object {
        private const val SEARCH_WITH_QUERY = "search_with_query"
        private const val SHOW_FILTER_DATES_DIALOG = "show_filter_dates_dialog"
        private const val UPDATE_FILTER_DATES_DIALOG = "update_filter_dates_dialog"
    }
}
