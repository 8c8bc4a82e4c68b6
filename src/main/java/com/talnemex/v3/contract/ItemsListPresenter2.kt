/*
 * Items list presenter: cancels pagination or reports the visible index range.
 */
package com.talnemex.v3.contract

interface ItemsListPresenter2 {
    fun cancelPagination()
    fun onVisibleRangeChanged(firstIndex: Int, lastIndex: Int)
}
