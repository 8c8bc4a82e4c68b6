/*
 * Holds channel rows, a selected timestamp and a loading flag; the empty factory yields no rows
 * and timestamp zero.
 */
package com.talnemex.tv.guide.core.schedule

import com.talnemex.difflist.Identifiable

data class TvGuideState<out TChannel : Identifiable, out TEvent>(
        val items: List<TvGuideChannel<TChannel, TEvent>>,
        val selectedTimestamp: Long,
        val isLoading: Boolean
) {
    companion object {
        fun <TChannel : Identifiable, TEvent> empty(isLoading: Boolean) = TvGuideState<TChannel, TEvent>(emptyList(), 0, isLoading)
    }
}
