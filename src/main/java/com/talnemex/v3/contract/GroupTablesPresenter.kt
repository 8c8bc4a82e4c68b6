/*
 * Group tables presenter, told when an event is clicked.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ProgramEventInfoItem

interface GroupTablesPresenter {
    fun onEventClicked(event: ProgramEventInfoItem)
}
