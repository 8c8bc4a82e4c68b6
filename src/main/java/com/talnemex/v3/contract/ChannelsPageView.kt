/*
 * Exposes the channels page's on-air list, channel list and filter views.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.ItemsListView

interface ChannelsPageView {
    val onAirList: ItemsListView
    val channelsList: ItemsListView
    val filter: FilterView
}
