/*
 * Builds the smartphone TV guide screen. During construction it reads how many days to show
 * backward and forward from config, adds one timeline label per day, and creates a TvGuideHolder.
 * That holder is given the channel list, timeline scroll view, live button, current-time label, an
 * adapter and the date bounds. Clicks on channels and events go to the router and presenter, and
 * the holder's scroll-idle, event-loading and selected-time callbacks are forwarded to the
 * presenter. showState afterwards toggles the offline, no-data and loading labels and hands each
 * guide state to the holder.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.addOnLaidOutListener
import com.talnemex.difflist.ItemKey
import com.talnemex.v3.contract.TvGuideContract
import com.talnemex.v3.contract.TvGuideInteractions
import com.talnemex.api.Ntp
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.tv.guide.core.EventTimes
import com.talnemex.tv.guide.core.schedule.TvGuideChannel
import com.talnemex.tv.guide.core.schedule.TvGuideState
import com.talnemex.tv.guide.smartphone.TvGuideHolder
import com.talnemex.tv.guide.smartphone.TvGuideTimelineScrollView
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.TvGuideChannelViewHolder
import com.talnemex.widgets.AppCompatProgressBar
import java.util.Date
import java.util.concurrent.TimeUnit

class TvGuideView(
    rootView: View,
    private val router: Router
) : MvpView<TvGuideInteractions>(), TvGuideContract {
    private val timelineLayout = rootView.findViewById<LinearLayout>(R.id.timeline_layout)
    private val offlineLabel = rootView.findViewById<TextView>(R.id.offline_label)
    private val noDataLabel = rootView.findViewById<TextView>(R.id.no_data_label)
    private val loadingIndicator = rootView.findViewById<AppCompatProgressBar>(R.id.loading_indicator)

    private val guideHolder: TvGuideHolder<ShortChannelItem, ProgramEventItem>

    init {
        // These config values are day counts and serve as day offsets in the range below, despite
        // the local names.
        val startHours = ConfigLoader.config.epgPageDaysBackward
        val endHours = ConfigLoader.config.epgPageDaysForward
        // The time is read once here and fixes the day range for the life of this view.
        val initialTime = Ntp.getInstance(applicationContext).currentTime
        // Start of every day shown in the timeline, relative to the current day
        val dayMillis = (-startHours..endHours).map { EventTimes.dayStartMillis(it, initialTime) }
        // For example, with 2 days backward and 3 forward, the range -2..3 gives six day starts.
        // minDate is the first of them and maxDate lies one day after the last, so the final day
        // is fully covered.
        val minDate = dayMillis.first()
        val maxDate = dayMillis.last() + ONE_DAY_MILLIS

        // Adds labels in range order, oldest day first, and each shows the day-month and weekday
        // of that day's start.
        dayMillis.forEach { day ->
            val timelineView = timelineLayout.inflateAndAddChild(LayoutIds.timelineLabelLayout)
            val date = Date(day)
            timelineView.findViewById<TextView>(R.id.day_month_label).text = DateFormatter.instance.formatDayMonth(date)
            timelineView.findViewById<TextView>(R.id.week_day_label).text = DateFormatter.instance.formatWeekDay(date)
        }

        val list = rootView.findViewById<RecyclerView>(R.id.list)

        // The presenter gets first and first + count. For example, first 10 and count 5 report 10
        // and 15.
        list.addOnLaidOutListener { first, count -> presenter?.onScrollPositionChanged(first, first + count) }

        val timelineScroll = rootView.findViewById<TvGuideTimelineScrollView>(R.id.timeline_scroll_view)
        val liveButton = rootView.findViewById<TextView>(R.id.to_current_button)
        val currentTimeLabel = rootView.findViewById<TextView>(R.id.current_time_label)

        // Registers two item types. Placeholder uses a plain DefaultViewHolder, and TvGuideChannel
        // uses TvGuideChannelViewHolder with three callbacks.
        val adapter = DiffAdapter.create {
            register(Placeholder::class.java, LayoutIds.channelItemLayout, dependencies, false, { DefaultViewHolder(it) }, null)
            register(
                TvGuideChannel::class.java,
                LayoutIds.guideChannelLayout,
                dependencies,
                false,
                {
                    // The first callback opens a channel's details with its ItemKey. The second
                    // opens an event's details, and the third reports an event selection to the
                    // presenter.
                    TvGuideChannelViewHolder(
                        it,
                        { channel ->
                            router.showContentDetails(channel.contentIdentity, ItemKey.of(channel))
                        },
                        { event ->
                            router.showContentDetails(event.contentIdentity)
                            // Opening a non-current event asks the presenter to skip its next
                            // refresh. Opening the current event leaves refreshing unchanged.
                            if (event.type != EventType.CURRENT) {
                                presenter?.skipNextRefresh()
                            }
                        },
                        { event ->
                            presenter?.onEventSelected(event)
                        }
                    )
                },
                null
            )
        }
        // The top and bottom timeline padding dimensions are summed, and the total is passed to
        // the holder as its top height.
        val topHeight = resources.getDimensionPixelSize(R.dimen.timelineTopPadding) +
                resources.getDimensionPixelSize(R.dimen.timelineBottomPadding)
        // The clock is passed as a lambda, so the holder reads fresh NTP time on each call, unlike
        // initialTime, which fixed the day range once.
        guideHolder = TvGuideHolder(
            list,
            timelineScroll,
            currentTimeLabel,
            liveButton,
            adapter,
            { Ntp.getInstance(applicationContext).currentTime },
            Placeholder,
            topHeight,
            { idle -> presenter?.setScrollIdle(idle) },
            { idle -> presenter?.setEventsLoading(idle) },
            { presenter?.setSelectedTime(it) },
            minDate,
            maxDate
        )
    }

    override fun showState(mayOfflineState: MayOfflineState<TvGuideState<ShortChannelItem, ProgramEventItem>>) {
        // At most one status label is visible. With no items, offline wins, then loading, then
        // no-data. When items exist, all three hide. The holder receives the state in every case.
        val noData = mayOfflineState.state.items.isEmpty()
        val loading = mayOfflineState.state.isLoading
        val isOffline = mayOfflineState.isOffline

        offlineLabel.setVisible(isOffline && noData)
        noDataLabel?.setVisible(!loading && noData && !isOffline)
        loadingIndicator.setVisible(loading && noData && !isOffline)
        guideHolder.updateState(mayOfflineState.state)
    }

    companion object {
        /**
         * One day is 86,400,000 ms and is used to push maxDate to the end of the last shown day.
         */
        private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
    }
}
