/*
 * Runs six search interactors with the same params and merges their pages into one chunk of
 * SearchResultSegmentItem, one segment per content type. Single.zip subscribes to all six and
 * calls combineSegments only after each has emitted; if any source fails, the whole search fails.
 * combineSegments places the segments in a fixed order (channels, events, movies, series,
 * audioshows, radio), drops nulls returned by create, and removes segments with no items.
 */
package com.talnemex.v3.interactors.search

import app.items.chunks.ItemsChunk
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.params.PaginatedSearchParams
import app.radio.model.RadioStation
import rx.Single

class GetSearchResultsInteractor : ChunkLoadInteractor<PaginatedSearchParams, SearchResultSegmentItem> {

    /**
     * Each sub-interactor is created once per instance and reused across interact calls.
     */
    private val channelsInteractor = GetChannelsSearchResultInteractor()
    private val moviesInteractor = GetMoviesSearchResultInteractor()
    private val radioInteractor = GetRadioStationsSearchResultInteractor()
    private val audioshowsInteractor = GetAudioshowsSerachResultInteractor()
    private val seriesInteractor = GetSeriesSearchResultInteractor()
    private val eventsInteractor = GetEventsSearchResultInteractor()
    /**
     * Segment order in the result follows the listOfNotNull order below, not the parameter order;
     * events come second although they are the fourth type argument.
     */
    private fun combineSegments(params: PaginatedSearchParams,
                                channels: ItemsChunk<PaginatedSearchParams, ShortChannelItem>,
                                movies: ItemsChunk<PaginatedSearchParams, ShortMoviePosterItem>,
                                series: ItemsChunk<PaginatedSearchParams, ShortSeriesPosterItem>,
                                events: ItemsChunk<PaginatedSearchParams, ProgramEventInfoItem>,
                                audioshows: ItemsChunk<PaginatedSearchParams, ShortAudioshowItem>,
                                radioStations: ItemsChunk<PaginatedSearchParams, RadioStation>): ItemsChunk<PaginatedSearchParams, SearchResultSegmentItem> {
        // listOfNotNull drops any segment create returns as null, and the filter then drops empty
        // ones; if only movies and radio match, the chunk holds two segments, movies before radio.
        return ItemsChunk(listOfNotNull(
                SearchResultSegmentItem.create(channels,
                        SearchResultSegmentItem.Type.CHANNELS,
                        params.query),
                SearchResultSegmentItem.create(events,
                        SearchResultSegmentItem.Type.EVENTS,
                        params.query,
                        params.startDate,
                        params.endDate),
                SearchResultSegmentItem.create(movies,
                        SearchResultSegmentItem.Type.MOVIES,
                        params.query,
                        params.startDate,
                        params.endDate),
                SearchResultSegmentItem.create(series,
                        SearchResultSegmentItem.Type.SERIES,
                        params.query,
                        params.startDate,
                        params.endDate),
                SearchResultSegmentItem.create(audioshows,
                        SearchResultSegmentItem.Type.AUDIOSHOWS,
                        params.query,
                        params.startDate,
                        params.endDate),
                SearchResultSegmentItem.create(radioStations,
                        SearchResultSegmentItem.Type.RADIO,
                        params.query))
                .filter { it.items.isNotEmpty() })
    }

    /**
     * All six requests share identical params, so page and date range apply to every type; the
     * lambda's argument order must match the source order passed to zip.
     */
    override fun interact(params: PaginatedSearchParams) =
            Single.zip(
                    channelsInteractor.interact(params),
                    moviesInteractor.interact(params),
                    seriesInteractor.interact(params),
                    eventsInteractor.interact(params),
                    audioshowsInteractor.interact(params),
                    radioInteractor.interact(params)) { channels, movies, series, events, audioshows, radioStations ->
                combineSegments(params, channels, movies, series, events, audioshows, radioStations)
            }
}
