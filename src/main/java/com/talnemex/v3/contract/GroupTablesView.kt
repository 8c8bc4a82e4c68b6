/*
 * Group tables view: takes a table id, renders table pages' content state.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState

interface GroupTablesView {
    fun setTableId(tableId: String)
    fun showState(state: ContentState<List<GroupTablePage>>)
}
