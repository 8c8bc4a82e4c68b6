/*
 * Fills a match info view from a MatchInfoItem: weekday, date and time, both competitors' flags,
 * names and scores, a venue line and an event-type icon. The views are looked up once in the
 * constructor, and bind can be called again for each new item. Bind stores the item so that a
 * later tap on the icon passes that item's event to onIconClick. The time format is built once and
 * shared by every instance.
 */
package com.talnemex.v3.holders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView

class EventInfoHolder(private val view: View, private val onIconClick: (ProgramEventInfoItem) -> Unit) {

    private val dateTimeView: TextView = view.findViewById(R.id.match_date_time)
    private val ageFromView: TextView = view.findViewById(R.id.match_age_from)
    private val ageToView: TextView = view.findViewById(R.id.match_age_to)
    private val nameView: TextView = view.findViewById(R.id.match_name)
    private val descriptionView: TextView = view.findViewById(R.id.match_description)
    private val primaryImage: BaseImageView = view.findViewById(R.id.match_image_1)
    private val secondaryImage: BaseImageView = view.findViewById(R.id.match_image_2)
    private val primaryLabel: AutoResizeTextView = view.findViewById(R.id.match_name_1)
    private val secondaryLabel: AutoResizeTextView = view.findViewById(R.id.match_name_2)
    private val eventTypeIcon: ImageView = view.findViewById(R.id.event_type_icon)
    /**
     * A single listener is reused across binds; it reads currentItem when tapped instead of
     * capturing an item, so it reports the most recently bound item.
     */
    private val iconClickListener = View.OnClickListener { handleIconClick(it) }
    private var currentItem: MatchInfoItem? = null

    fun bind(item: MatchInfoItem) {
        currentItem = item
        val date = DateFormatter.instance.formatDayMonth(item.startAt)
        val time = dateFormat.format(item.startAt)
        // The event_date_time string receives the weekday, the day-month text and the localized
        // time, in that order.
        dateTimeView.text = view.resources.getString(R.string.event_date_time, DateFormatter.formatWeekDay(item.startAt), date, time)
        primaryImage.setImageSource(item.firstCompetitor?.flag)
        secondaryImage.setImageSource(item.secondCompetitor?.flag)
        primaryLabel.text = item.firstCompetitor?.name
        secondaryLabel.text = item.secondCompetitor?.name
        descriptionView.text = item.stageLabel
        // The scores go into ageFromView and ageToView; a missing competitor or score gives an
        // empty string rather than "null".
        ageFromView.text = item.firstCompetitor?.score?.toString() ?: ""
        ageToView.text = item.secondCompetitor?.score?.toString() ?: ""
        // Example: a blank stadium with city "Rome" shows "Rome"; both present are joined through
        // stadium_and_city; if both are blank the blank city is shown.
        nameView.text = when {
            item.stadiumName.isBlank() -> item.cityName
            item.cityName.isBlank() -> item.stadiumName
            else -> view.resources.getString(R.string.stadium_and_city, item.stadiumName, item.cityName)
        }
        val eventIconRes = when (item.event?.type) {
            EventType.CATCHUP -> R.drawable.ic_event_catchup
            EventType.FUTURE -> R.drawable.ic_event_future
            EventType.FUTURE_WITH_REMINDER -> R.drawable.ic_event_future_with_reminder
            else -> null
        }
        // With no matching type the previous image stays set, but setVisible below hides the icon,
        // so the old image is not seen.
        eventIconRes?.also { eventTypeIcon.setImageResource(it) }
        // Clicks depend on future, not on the icon type. A catchup icon can be shown without
        // being clickable. Clearing the listener stops a rebound view from keeping an earlier
        // item's click.
        if (item.event?.future == true) {
            eventTypeIcon.setOnClickListener(iconClickListener)
        } else {
            eventTypeIcon.setOnClickListener(null)
        }
        eventTypeIcon.setVisible(eventIconRes != null)
    }

    private fun handleIconClick(view: View) {
        // Nothing happens before the first bind or when the bound item has no event.
        currentItem?.also { item ->
            item.event?.also { onIconClick(it) }
        }
    }

    companion object {
        /**
         * Evaluated once, on first use of the companion, so the time format in effect at that
         * moment is reused for every later bind.
         */
        private val dateFormat = DateFormat.getTimeFormat(TvApplication.AppContextWrapper.getInstance())
    }
}
