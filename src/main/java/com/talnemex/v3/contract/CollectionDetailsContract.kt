/*
 * Collection details view: shows its title, renders the list-and-filters state, and opens a filter
 * dialog with views for the transition.
 */
package com.talnemex.v3.contract

import android.view.View
import com.talnemex.features.filters.items.CollectionFilter

interface CollectionDetailsContract {
    fun showFilterDialog(filter: CollectionFilter.OptionsGroup, transitedViews: List<View>)
    fun showTitle(title: String)
    fun renderState(state: CollectionDetailsState)
}
