/*
 * Turns a ContentIdentity into a stream of player screen states. Each stream starts with Loading
 * and then emits the loaded details for a movie, series, episode, event, channel, match or news
 * item. Each type is read through its cached interactor and then combined with live sources.
 * Movies get their download state, events and matches get reminder state from RemindersManager,
 * and events and channels get timeshift lists built from the EPG. The timeshift filter depends on
 * playerProgressSubject, which onPlayerProgress fills, plus a one-minute ticker and NTP time.
 * Because this is a singleton object, every subscriber shares that progress state.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.EventDetailsCache
import com.talnemex.cache.MatchDetailsCache
import com.talnemex.cache.MovieDetailsCache
import com.talnemex.cache.NewsDetailsCache
import com.talnemex.cache.ProgramEventsCache
import com.talnemex.cache.SeriesDetailsCache
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.player.online.PlayerContent as ContentState
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.interactors.epg.ChannelEpgInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.SeriesDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.DayEvents
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ProgramEventInfoItem

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking
import rx.Observable
import rx.schedulers.Schedulers

object PlayerContentInteractor {
    private val api = Api()

    private val movieDetailsCache = CachedInteractor(MovieDetailsCache)
    private val channelDetailsCache = ChannelDetailsInteractor()
    private val eventDetailsCache = CachedInteractor(EventDetailsCache)
    private val matchDetailsCache = CachedInteractor(MatchDetailsCache)
    private val newsDetailsCache = CachedInteractor(NewsDetailsCache)
    private val seriesDetailsCache = CachedInteractor(SeriesDetailsCache)
    /**
     * Every "now" in this object comes from this NTP clock, not from the device clock, so
     * live-state and reminder decisions agree across methods.
     */
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    private val channelEventsInteractor = ChannelEpgInteractor()

    /**
     * The subject replays the last PlaybackState to new timeshift subscribers. Until
     * onPlayerProgress is first called it emits nothing, so combineLatest in
     * observeTimeShiftPrograms stays silent and only the startWith(emptyList) values reach the
     * screen.
     */
    private val playerProgressSubject = rx.subjects.BehaviorSubject.create<PlaybackState>()

    /**
     * The unsupported types fail through error(), which throws IllegalStateException at call time,
     * before any Observable exists. Callers must keep those types away from this method.
     */
    fun loadPlayerContent(item: ContentIdentity): Observable<ContentState<*>> {
        return when (item.type) {
            ContentIdentity.Type.MOVIE -> loadMovieContent(item)
            ContentIdentity.Type.SERIES -> loadSeriesContent(item)
            ContentIdentity.Type.EPISODE -> loadEpisodeContent(item)
            ContentIdentity.Type.EVENT -> loadEventContent(item)
            ContentIdentity.Type.CHANNEL -> loadChannelContent(item)
            ContentIdentity.Type.MATCH -> loadMatchContent(item)
            ContentIdentity.Type.NEWS -> loadNewsContent(item)
            ContentIdentity.Type.TRAILER,
            ContentIdentity.Type.HIGHLIGHT,
            ContentIdentity.Type.AUDIOSHOW,
            ContentIdentity.Type.AUDIOSHOW_PART,
            ContentIdentity.Type.RADIO_STATION,
            -> error("Not supported here")
        }
    }

    /**
     * If the cached series already contains the episode, this emits a single Series state with
     * that episode selected and no Loading. If the episode is missing from it, or nothing is
     * cached, the data comes from loadEpisodeFromApi.
     */
    private fun loadEpisodeContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return SeriesDetailsCache.getCachedItem()
            ?.flatMapObservable { item ->
                item.takeIf { it.hasEpisode(identity.id) }
                    ?.let {
                        Observable.just(
                            ContentState.Series(
                                SeriesDetailsWithDownloads.from(it.withEpisode(identity.id))
                            ) as ContentState<*>
                        )
                    }
                    ?: loadEpisodeFromApi(identity)
            }
            ?: loadEpisodeFromApi(identity)
    }

    /**
     * The whole series is cached under the series id, not the episode id, so a later
     * loadEpisodeContent call can find the episode through SeriesDetailsCache. Loading is emitted
     * first, then the Series state.
     */
    private fun loadEpisodeFromApi(identity: ContentIdentity): Observable<ContentState<*>> {
        return api.episodeSeriesDetails(identity.id)
            .map { SeriesDetailsItem.fromDto(it) }
            .doOnSuccess { SeriesDetailsCache.put(it.id, it) }
            .map<ContentState<*>> { it.asEpisodeSeriesContent(identity.id) }
            .toObservable()
            .startWith(ContentState.Loading(identity))
    }

    private fun loadEventContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return eventDetailsCache.interact(identity.id)
            .switchMap { result ->
                when (result) {
                    is CachedInteractor.LoadResult.Loading -> Observable.just(ContentState.Loading(identity))
                    is CachedInteractor.LoadResult.Loaded -> {
                        // The live state is worked out once here with NTP time; afterwards only
                        // the reminder path refreshes time-dependent state through withNow.
                        val details = result.item.let { it.copy(info = it.info.updateLiveState(Date(ntp.currentTime))) }

                        // The catchup period, converted to whole days, sets how far back the EPG
                        // is requested. When there is no catchup period, zero days are requested.
                        val timeShiftEventsObservable = channelEventsInteractor.loadChannelEpg(
                            details.info.info.channelId,
                            details.info.info.catchupPeriod?.toTimeInterval(TimeUnit.DAYS)?.toInt()
                                ?: 0,
                            0
                        )
                            .flatMapObservable {
                                // The empty list lets combineLatest below emit before the player
                                // has reported any progress.
                                observeTimeShiftPrograms(it).startWith(emptyList<ProgramEventItem>())
                            }

                        // Program events are looked up by channel id and program id together.
                        val channelProgramEventsObservable = ProgramEventsCache.get(
                            ProgramEventsCache.Id(
                                details.info.info.channelId,
                                details.info.programId
                            )
                        ).toObservable()

                        // combineLatest emits only after both sources have produced a value, so
                        // startWith(details) shows the bare details at once. FUTURE and
                        // FUTURE_WITH_REMINDER events become futureEvents, and CATCHUP events
                        // become availableCatchups; other types are dropped. switchMap drops the
                        // previous reminder subscription whenever a new combined value arrives.
                        Observable.combineLatest(
                            timeShiftEventsObservable,
                            channelProgramEventsObservable
                        ) { timeShiftPrograms, channelProgramEvents ->
                            details.copy(
                                futureEvents = channelProgramEvents.filter { it.type == EventType.FUTURE || it.type == EventType.FUTURE_WITH_REMINDER },
                                timeShiftEvents = timeShiftPrograms,
                                availableCatchups = channelProgramEvents.filter { it.type == EventType.CATCHUP }
                            )
                        }.startWith(details).switchMap { event ->
                            observeReminder(event.info.info).map { event.copy(info = event.info.copy(info = it)) }
                        }.map { ContentState.Event(it) as ContentState<*> }
                    }
                }
            }
    }

    /**
     * A match with no event is emitted once as it is. A match with an event is re-emitted each
     * time that event's reminder state changes.
     */
    private fun loadMatchContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return matchDetailsCache.interact(identity.id)
            .switchMap { result ->
                when (result) {
                    is CachedInteractor.LoadResult.Loading -> Observable.just(ContentState.Loading(identity))
                    is CachedInteractor.LoadResult.Loaded -> result.item.info.event
                        ?.let { event -> observeReminder(event).map { result.item.copy(info = result.item.info.copy(event = it)) } }
                        .let { it ?: Observable.just(result.item) }
                        .map { ContentState.Match(it) }
                }
            }
    }

    /** The event with its reminder state, as the reminders in the calendar change (as ItemStateCombiner does for lists). */
    private fun observeReminder(event: ProgramEventInfoItem): Observable<ProgramEventInfoItem> =
        RemindersManager.observeEventIdsWithReminders(listOf(event))
            .map { event.withNow(Date(ntp.currentTime), it.contains(event.id)) }

    /**
     * switchMap ties the download-state subscription to the latest cache result, so a newer result
     * stops updates for the old item.
     */
    private fun loadMovieContent(identity: ContentIdentity): Observable<ContentState<*>> =
        movieDetailsCache.interact(identity.id)
            .switchMap { result ->
                when (result) {
                    is CachedInteractor.LoadResult.Loading -> Observable.just(ContentState.Loading(identity))
                    is CachedInteractor.LoadResult.Loaded -> observeMovieDownloadState(result.item)
                        .map { ContentState.Movie(result.item, it) }
                }
            }

    /** The movie's download, reread from the downloads storage each time the downloads change. */
    private fun observeMovieDownloadState(item: MovieDetailsItem): Observable<DownloadState> =
        OnDownloadsChanged.observeChanges()
            .startWith(Unit)
            .switchMap {
                // runBlocking waits for the suspend lookup on an io thread. switchMap drops a read
                // still in progress when another downloads change arrives.
                Observable.fromCallable {
                    DownloadState(item.downloadable, runBlocking { DownloadsManager.getDownloadInfo(item.id) })
                }.subscribeOn(Schedulers.io())
            }

    /**
     * Nothing is added on top of the cached item, so a plain map is enough here; there is no inner
     * stream to switch.
     */
    private fun loadNewsContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return newsDetailsCache.interact(identity.id)
            .map { result ->
                when (result) {
                    is CachedInteractor.LoadResult.Loading -> ContentState.Loading(identity)
                    is CachedInteractor.LoadResult.Loaded -> ContentState.News(result.item)
                }
            }
    }

    /**
     * Series content has no live enrichment here: each cache result maps straight to Loading or to
     * the whole series.
     */
    private fun loadSeriesContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return seriesDetailsCache.interact(identity.id)
            .map { result ->
                when (result) {
                    is CachedInteractor.LoadResult.Loading -> ContentState.Loading(identity)
                    is CachedInteractor.LoadResult.Loaded -> result.item.asSeriesContent()
                }
            }
    }

    /**
     * Builds the same Series state as asSeriesContent, but with the given episode selected through
     * withEpisode.
     */
    private fun SeriesDetailsItem.asEpisodeSeriesContent(id: String) =
        ContentState.Series(SeriesDetailsWithDownloads.from(withEpisode(id)))

    private fun SeriesDetailsItem.asSeriesContent() =
        ContentState.Series(SeriesDetailsWithDownloads.from(this))

    /**
     * Emits the events inside the timeshift window, re-evaluated every minute
     * and whenever the interval reported by the player changes.
     */
    private fun observeTimeShiftPrograms(listOfEventsByDay: List<DayEvents>) =
        Observable.combineLatest(
            progressInterval(),
            Observable.interval(0, 1, TimeUnit.MINUTES),
            ::zipInterval
        )
            .map { timeshiftInterval ->
                listOfEventsByDay.filterTimeShiftPrograms(
                    timeshiftInterval
                )
            }
            .distinctUntilChanged()

    /**
     * Any state that is not Progress maps to 0, which filterTimeShiftPrograms treats as no window
     * and answers with an empty list. distinctUntilChanged stops repeated positions from
     * triggering refilters, so refiltering happens only on a new value or on the minute tick.
     */
    private fun progressInterval(): Observable<Int> = playerProgressSubject
        .map { (it as? PlaybackState.Progress)?.position ?: 0 }
        .distinctUntilChanged()

    /** Ignore interval value */
    private fun zipInterval(number: Int, ignoredInterval: Long) = number

    /**
     * Events are flattened across days and de-duplicated. Each event's live state is refreshed,
     * and only CATCHUP, CURRENT or PAST events that end inside the window are kept. Example: with
     * now = 10,000,000 and timeshiftInterval = 600,000, an event ending at 9,400,000 is kept and
     * one ending at 9,399,999 is dropped.
     */
    private fun List<DayEvents>.filterTimeShiftPrograms(timeshiftInterval: Int): List<ProgramEventItem> {
        // A zero or negative interval means no timeshift window, so no events are returned.
        if (timeshiftInterval <= 0) return emptyList()

        val now = ntp.currentTime

        return this.flatMap { it.events }
            .distinct()
            .map { it.updateLiveState(Date(ntp.currentTime)) }
            .filter {
                (it.type == EventType.CATCHUP
                        || it.type == EventType.CURRENT
                        || it.type == EventType.PAST) &&
                it.endAt.time >= now - timeshiftInterval
            }
    }

    /**
     * The player must call this for timeshift lists to fill. Every active event or channel stream
     * refilters on the new position.
     */
    fun onPlayerProgress(playerProgress: PlaybackState) {
        playerProgressSubject.onNext(playerProgress)
    }

    /**
     * The channel is shown at once through startWith(details). The timeshift and EPG data replace
     * it once they arrive.
     */
    private fun loadChannelContent(identity: ContentIdentity): Observable<ContentState<*>> {
        return channelDetailsCache.interact(identity.id)
            .switchMap { result ->
                when (result) {
                    is ChannelDetailsInteractor.ChannelDetailsResult.Loading -> Observable.just(
                        ContentState.Loading(
                            identity
                        )
                    )
                    is ChannelDetailsInteractor.ChannelDetailsResult.Loaded -> {
                        val details = result.item

                        // This call passes only the channel id, so the EPG range is whatever
                        // loadChannelEpg uses by default, unlike the explicit catchup range that
                        // events request.
                        val worker = channelEventsInteractor.loadChannelEpg(details.id)

                        // Each timeshift update is merged into the same details together with the
                        // full day-by-day EPG.
                        worker.flatMapObservable { listOfEventsByDay ->
                            observeTimeShiftPrograms(listOfEventsByDay)
                                .startWith(emptyList<ProgramEventItem>())
                                .map { timeShiftPrograms ->
                                    details.copy(
                                        eventsByDay = listOfEventsByDay,
                                        timeShiftEvents = timeShiftPrograms
                                    )
                                }
                        }
                            .onErrorResumeNext {
                                // An EPG or timeshift error turns into the plain details, so the
                                // channel screen stays usable without program data.
                                Observable.just(details)
                            }
                            .startWith(details)
                            .map { ContentState.Channel(it) }
                    }
                }
            }
    }

}
