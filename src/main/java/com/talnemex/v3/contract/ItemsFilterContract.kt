/*
 * Gives access to a screen's filter view and items list view.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.ItemsListView

interface ItemsFilterContract {
    fun getFilter(): FilterView
    fun getItemsList(): ItemsListView
}
