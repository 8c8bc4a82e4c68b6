/*
 * Sets up a two-tab pager, with on air first and channels second, plus one list view per layout
 * and a filter view. Each list is built from the list, progress bar, error message and description
 * views found inside a single layout.
 */
package com.talnemex.v3.view

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ChannelsPageView
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.StaticViewPager

class OnAirAndChannelsView(
        pager: StaticViewPager,
        tabLayout: TabLayout,
        onAirLayout: View,
        channelsLayout: View,
        filterContainer: View,
        router: Router
) : MvpView<Any>(), ChannelsPageView {
    override val onAirList = ItemsListView(
            channelsLayout.findViewById(ResourceIds.list),
            channelsLayout.findViewById(ResourceIds.progress_bar),
            channelsLayout.findViewById(ResourceIds.error_message),
            router,
            channelsLayout.findViewById(ResourceIds.playback_telecast_desc)
    )
    override val channelsList = ItemsListView(
            onAirLayout.findViewById(ResourceIds.list),
            onAirLayout.findViewById(ResourceIds.progress_bar),
            onAirLayout.findViewById(ResourceIds.error_message),
            router,
            onAirLayout.findViewById(ResourceIds.playback_telecast_desc)
    )

    /**
     * The filter view is built over its own container, separate from both list layouts.
     */
    override val filter = FilterView(filterContainer)

    init {
        // Titles follow page order, so the first tab reads on air and the second reads channels.
        pager.titles = listOf(
                resources.getString(StringIds.on_air),
                resources.getString(StringIds.channels)
        )
        tabLayout.setupWithViewPager(pager)
    }
}
