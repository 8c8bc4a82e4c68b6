/*
 * Pairs a channel with nullable events and a selection, taking the channel's id as its own.
 */
package com.talnemex.tv.guide.core.schedule

import com.talnemex.difflist.Identifiable

data class TvGuideChannel<out TChannel : Identifiable, out TEvent>(
        val channel: TChannel,
        val events: List<TEvent>?,
        val selectedPosition: Int?
) : Identifiable {

    override val id: String = channel.id
}
