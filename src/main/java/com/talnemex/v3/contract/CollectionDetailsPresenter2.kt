/*
 * Collection details events sent to the presenter: stop, filter clicks with transition views,
 * visible range changes, nearing the end.
 */
package com.talnemex.v3.contract

import android.view.View
import com.talnemex.features.filters.items.CollectionFilter

interface CollectionDetailsPresenter2 {
    fun onStop()
    fun onFilterClick(filter: CollectionFilter, transitedViews: List<View>)
    fun onVisibleRangeChanged(first: Int, last: Int)
    fun onNearEndReached()
}
