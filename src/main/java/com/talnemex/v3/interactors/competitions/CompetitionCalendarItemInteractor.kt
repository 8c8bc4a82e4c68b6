/*
 * Builds the events calendar for one competition. It loads the competition's channels, fetches
 * each channel's events over a date range, and merges them into one list sorted by start time. The
 * range is the whole competition period, or, with a DaysWindow, a window around the current NTP
 * time kept inside that period.
 */
package com.talnemex.v3.interactors.competitions

import app.items.chunks.ItemsChunk
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.CompetitionInfo
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class CompetitionCalendarItemInteractor(private val daysWindow: DaysWindow?) : SingleUseCase<CompetitionEventsCalendarItem?, CompetitionInfo> {

    private val ntp = Ntp.getInstance(TvApplication.AppContextWrapper.getContext())

    private val channelsInteractor = GetChannelsByIdsInteractor()

    // Number of days around the current time to load events for, clamped to the competition period.
    class DaysWindow(val daysAfter: Int, val daysBefore: Int)

    override fun execute(params: CompetitionInfo): Single<CompetitionEventsCalendarItem?> {
        return channelsInteractor.interact(PaginatedByIdsParams(params.channelsIds))
                .flatMap { loadCalendar(params, it) }
    }

    private fun loadCalendar(competition: CompetitionInfo, chunk: ItemsChunk<*, ShortChannelItem>): Single<CompetitionEventsCalendarItem?> {
        val channels = chunk.items
        val info = CompetitionCalendarInfo.fromCompetition(competition, channels)
        return loadMatchesCalendarEvents(competition, channels).map {
            // If no events remain after merging and filtering, the result is null rather than an
            // empty calendar item.
            if (it.isEmpty()) null else CompetitionEventsCalendarItem.create(info, it)
        }
    }

    private fun loadMatchesCalendarEvents(info: CompetitionInfo, channels: List<ShortChannelItem>): Single<List<ProgramEventItem>> {
        // A competition without dates has no events to load.
        val start = info.startAt ?: return Single.just(emptyList())
        val end = info.endAt ?: return Single.just(emptyList())
        return channels.map { channel ->
            val now = Date(ntp.currentTime)

            // The current time is read once per channel when its request is built, and that value
            // is passed to every event of that channel.
            EventsManager.observeEvents(
                    channel.id,
                    daysWindow?.let {
                        // Range start is now capped at the end, minus daysBefore, and never
                        // earlier than start. For example, with start day 1, end day 10, now day
                        // 12 and daysBefore 2, the range starts on day 8.
                        Date(now.time.coerceAtMost(end.time) - TimeUnit.DAYS.toMillis(it.daysBefore.toLong())).coerceAtLeast(start)
                    } ?: start,
                    daysWindow?.let {
                        // Range end is now raised to at least start, plus daysAfter, and never
                        // later than end. For example, with start day 1, end day 10, now day 0 and
                        // daysAfter 3, the range ends on day 4.
                        Date(now.time.coerceAtLeast(start.time) + TimeUnit.DAYS.toMillis(it.daysAfter.toLong())).coerceAtMost(end)
                    } ?: end
            ).map {
                it.map { event -> ProgramEventItem.fromRawAndChannel(event, channel, now) }
            }
        }.takeIf { it.isNotEmpty() }?.let {
            // Zip waits for one event list per channel. With no channels, zip is skipped and the
            // result is an empty list.
            Single.zip(it) { args -> args.mergeSortedEvents(info) }
        } ?: Single.just(emptyList())

    }

    /**
     * Flattens the per-channel lists and removes events equal to one already seen. It then sorts
     * by start time and keeps only events whose competitionId matches this competition.
     */
    private fun Array<out Any>.mergeSortedEvents(competition: CompetitionInfo): List<ProgramEventItem> = this.asSequence()
            .filterIsInstance<List<ProgramEventItem>>()
            .flatten()
            .distinct()
            .sortedBy { it.startAt }
            .filter { it.competitionId == competition.id }
            .toList()
}
