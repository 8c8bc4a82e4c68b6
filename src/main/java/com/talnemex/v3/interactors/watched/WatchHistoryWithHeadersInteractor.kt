/*
 * Turns a page of watch history into a flat list in which day headers are interleaved with content
 * items. Each item's date becomes a header text: the localized "today" string for today's dates,
 * or day, full month name and year for older ones. Items are wrapped with
 * ContentListItem.fromItem. The page's next params and possible total count are passed through
 * unchanged.
 */
package com.talnemex.v3.interactors.watched

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.smartphone.ResourceIds
import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import rx.Single
import java.util.ArrayList
import java.util.Date

class WatchHistoryWithHeadersInteractor : ChunkLoadInteractor<PaginationParams, Any> {
    private val getWatchedInteractor = GetWatchHistoryInteractor()

    /**
     * Consecutive items from the same day share one header. For example, dates today, today and an
     * older day give header, item, item, header, item.
     */
    private fun List<WatchHistoryItem>.createListWithHeaders(): List<Any> {
        val listWithHeaders = ArrayList<Any>()
        var lastHeader: ContinueWatchingHeader? = null
        for (item in this) {
            val date = formatDateHeader(item.date)
            // A header is inserted whenever the formatted day changes
            if (date != lastHeader?.text && date != null) {
                lastHeader = ContinueWatchingHeader(date)
                listWithHeaders.add(lastHeader)
            }
            listWithHeaders.add(ContentListItem.fromItem(item))
        }
        return listWithHeaders
    }

    private fun formatDateHeader(date: Date?) = date?.let { if (DateUtils.isToday(it.time)) TvApplication.instance.getString(ResourceIds.today) else DateFormat.format("d MMMM yyyy", it.time).toString() }

    /**
     * Header grouping starts anew on each page, so a page whose first day matches the previous
     * page's last day repeats that header.
     */
    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, Any>> =
            getWatchedInteractor.interact(params).map { ItemsChunk(it.items.createListWithHeaders(), it.nextChunkParams, it.possibleTotalCount) }

    companion object
}
