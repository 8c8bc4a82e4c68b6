/*
 * Fills a channel row with the channel title, the current program's start time and name, and a
 * progress bar over that program's time span. The item id is saved on each bind, and row clicks
 * use it to open the channel's details through the router. The click listener is set once in init
 * and reads the saved id, so a click before the first bind does nothing.
 */
package com.talnemex.v3.viewholders

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.utils.Log
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.TimelineProgressBar
import java.text.SimpleDateFormat

class ChannelProgramViewHolder(itemView: View, router: Router) :
    ItemViewHolder<CurrentProgramLineItem>(itemView) {

    private val rootView: View = itemView
    private val titleView = itemView.findViewById<AppCompatTextView>(R.id.channel_title)
    private val subtitleView = itemView.findViewById<AppCompatTextView>(R.id.text)
    private val progressBar = itemView.findViewById<TimelineProgressBar>(R.id.progress)

    /**
     * Fixed 24-hour pattern in the default locale, so a start at 9:05 pm shows as 21:05 whatever
     * the device's clock setting is.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    private var currentId: String? = null

    init {
        itemView.setOnClickListener { handleRouterClick(router) }
        // A TextView set to marquee ellipsizing only scrolls while it is selected, so the subtitle
        // stays selected for the holder's whole life.
        subtitleView.isSelected = true
    }

    override fun bindItem(item: CurrentProgramLineItem) {
        currentId = item.id
        Log.debugFor(this, "bind item.eventItem ${item.eventItem}")
        item.eventItem?.let { eventItem ->
            subtitleView.text = String.format(
                resources.getString(R.string.current_program_date_and_time),
                eventItem.startAt?.let { timeFormat.format(it) } ?: "",
                eventItem.name
            )
            progressBar.visibility = View.VISIBLE
            progressBar.setRange(eventItem.startAt?.time, eventItem.endAt?.time)
        } ?: run {
            // Holders are reused, so without this reset a row with no event would keep the
            // previous row's program text; INVISIBLE keeps the bar's space so row height stays the
            // same.
            subtitleView.text = ""
            progressBar.visibility = View.INVISIBLE
        }
        titleView.text = item.title
    }

    private fun handleRouterClick(router: Router) {
        currentId?.let { router.showContentDetails(ContentIdentity(it, ContentIdentity.Type.CHANNEL)) }
    }
}
