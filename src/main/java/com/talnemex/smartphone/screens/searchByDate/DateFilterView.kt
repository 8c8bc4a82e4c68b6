/*
 * Shows the active date filter as a single row. bind stores the dates, hides the whole container
 * when neither date is set, and otherwise writes the range text. Clicks on the clear icon and on
 * the row go straight to the two callbacks given at construction, so the view holds no filter
 * logic itself. A null container makes every call a no-op.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import java.util.Date

class DateFilterView(
        private val container: View?,
        private val onClearButtonClick: () -> Unit,
        private val onViewClick: () -> Unit
) {
    /**
     * Looked up once; it stays null when container is null, so bind then writes no text.
     */
    private val dateText = container?.findViewById<TextView>(ResourceIds.date_text)
    private var startDate: Date? = null
    private var endDate: Date? = null

    /**
     * Listeners and the label are set once here; bind only changes visibility and text afterwards.
     */
    init {
        container?.apply {
            ResourceIds.clear.let {
                findViewById<ImageView>(it).setOnClickListener(::onClearClicked)
            }
            ResourceIds.view.let {
                findViewById<LinearLayout>(it).setOnClickListener(::onViewClicked)
            }
            ResourceIds.label.let {
                findViewById<TextView>(it).setText(StringIds.filter_by_date)
            }
        }
    }

    private fun onClearClicked(view: View) = onClearButtonClick()

    private fun onViewClicked(view: View) = onViewClick()

    fun bind(query: String, startDate: Date?, endDate: Date?) {
        this.startDate = startDate
        this.endDate = endDate
        container?.findViewById<ImageView>(ResourceIds.clear)?.setVisible(query.isNotEmpty())
        // With both dates null there is nothing to show, so the row is hidden rather than showing
        // a bare dash.
        if (startDate == null && endDate == null) {
            container?.setVisible(false)
        } else {
            container?.setVisible(true)
            dateText?.text = buildRange(startDate, endDate)
        }
    }

    companion object Formatter {
        /**
         * Either side may be missing. A start-only filter gives "start-", an end-only one gives
         * "-end", and the dash is always written.
         */
        private fun buildRange(startDate: Date?, endDate: Date?): String {
            val builder = StringBuilder()
            startDate?.let {
                builder.append(DateFormatter.format(it))
            }
            builder.append("-")
            endDate?.let {
                builder.append(DateFormatter.format(it))
            }
            return builder.toString()
        }
    }
}
