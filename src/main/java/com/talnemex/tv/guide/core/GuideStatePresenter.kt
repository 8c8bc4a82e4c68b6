/*
 * Turns a paged channel list into a stream of TV guide grid states, attaching cached events for
 * the on-screen channels around a selected time. execute waits on channelsListChangesSubject, so
 * it emits nothing until setChannelsInteractor has been called, and each call restarts the
 * pipeline with the new interactor. Each channel list first becomes a bare state, which is
 * refilled whenever the visible range, scroll idle flag or selected time changes. Events are read
 * from eventsCache, and a fetch through EventsCacheFetcher is requested once the loading flag
 * emits true. The setters feed BehaviorSubjects, so a restarted inner stream picks up their latest
 * values at once.
 */
package com.talnemex.tv.guide.core

import app.items.chunks.ItemsListState
import app.items.interactors.NextChunkRequester
import com.talnemex.difflist.Identifiable
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.tv.guide.core.schedule.EventsParams
import com.talnemex.tv.guide.core.schedule.TvGuideChannel
import com.talnemex.tv.guide.core.schedule.TvGuideState
import rx.Observable
import rx.subjects.BehaviorSubject
import java.util.Date

class GuideStatePresenter<TChannel : Identifiable, TEvent : Identifiable, TRawEvent : Identifiable>(
	private val eventsCache: EventsCache<TRawEvent>,
	private val convertRawEvents: (source: TChannel, events: List<TRawEvent>) -> List<TEvent>,
	loadEventsInteractor: SingleUseCase<List<TRawEvent>, in EventsParams>,
	daysBefore: Int,
	daysAfter: Int
) : ObservableUseCase<TvGuideState<TChannel, TEvent>, RxUseCases> {

	companion object {
		/**
		 * Spans whole days around now: with daysBefore = 1 and daysAfter = 2 it runs from the
		 * start of yesterday to the start of the day three days ahead.
		 */
		fun createTimeRange(daysBefore: Int, daysAfter: Int): LongRange {
			val currentTimeMillis = System.currentTimeMillis()
			return LongRange(
				EventTimes.dayStartMillis(-daysBefore, currentTimeMillis),
				EventTimes.dayStartMillis(daysAfter + 1, currentTimeMillis)
			)
		}
	}

	/**
	 * Computed once at construction, so the range does not follow the clock past midnight; the
	 * fetcher below is bounded by the same range.
	 */
	private val timeRange = createTimeRange(daysBefore, daysAfter)
	private val eventsCacheFetcher = EventsCacheFetcher(
		loadEventsInteractor,
		eventsCache,
		timeRange.start,
		timeRange.endInclusive
	)

	private var channelsInteractor: ObservableUseCase<ItemsListState<TChannel>, in RxUseCases>? = null
	private var pagingInteractor: NextChunkRequester? = null

	/**
	 * Size of the latest channel list, which onScrollPositionChanged uses to decide when to
	 * request the next page.
	 */
	private var lastChannelsListSize = 0

	private val scrollIdleSubject = BehaviorSubject.create(true)
	private val visibleItemsSubject = BehaviorSubject.create(Pair(0, 0))
	private val selectedTimeSubject = BehaviorSubject.create(Date())
	private val loadingSubject = BehaviorSubject.create(true)
	/**
	 * Has no initial value, so execute emits nothing until setChannelsInteractor pushes the first
	 * trigger.
	 */
	private val channelsListChangesSubject = BehaviorSubject.create<Any>()

	/**
	 * Replayed when no channels interactor is set, and used as the base for the error fallback.
	 */
	private var lastChannelListState: ItemsListState<TChannel> = ItemsListState.withLoading(false)

	private fun observeGridState(observeChannels: Observable<ItemsListState<TChannel>>): Observable<TvGuideState<TChannel, TEvent>> =
		observeChannels
			.map { onChannelsListChanged(it) }
			.switchMap { observeEventsForChannels(it) }

	/**
	 * The bare channel state is emitted first; every state, with or without events, is then
	 * re-emitted for each selected time by the last switchMap.
	 */
	private fun observeEventsForChannels(state: TvGuideState<TChannel, TEvent>): Observable<TvGuideState<TChannel, TEvent>> {
		return observeVisibleChannels(state)
			.filter { hasChannels(it) }
			.switchMap { list ->
				observeEventsWhenTimeChanges(state, list)
			}
			.startWith(state)
			.switchMap { observeUpdatedState(it) }
	}

	private fun observeUpdatedState(state: TvGuideState<TChannel, TEvent>): Observable<TvGuideState<TChannel, TEvent>> =
		observeStateWithTime(state)

	private fun hasChannels(list: List<TChannel>) =
		list.isNotEmpty()

	/**
	 * A new selected time cancels the previous cache subscription and fetch request for this
	 * channel list.
	 */
	private fun observeEventsWhenTimeChanges(state: TvGuideState<TChannel, TEvent>, list: List<TChannel>) =
		selectedTimeSubject
			.onBackpressureDrop()
			.switchMap { date ->
				fetchEventsForChannels(list, state, date)
			}

	private fun fetchEventsForChannels(
		channels: List<TChannel>,
		state: TvGuideState<TChannel, TEvent>,
		time: Date
	): Observable<TvGuideState<TChannel, TEvent>> {
		val fetch = fetchEventsWhenIdle(channels, time)
		// combineLatest emits only after both sides have emitted; the fetch side starts with false
		// so cached events show without waiting for loading, and keepState discards the flag.
		return Observable.combineLatest(
			eventsCache.observeEventsAroundTime(channels.map { it.id }, time)
				.map { applyEventsToState(state, time, it) },
			fetch
		) { updatedState, fetched -> keepState(updatedState, fetched) }
	}

	private fun applyEventsToState(state: TvGuideState<TChannel, TEvent>, date: Date, map: Map<String, List<TRawEvent>>) = applyTimeAndEvents(state, map, date)

	private fun onChannelsListChanged(listState: ItemsListState<TChannel>): TvGuideState<TChannel, TEvent> {
		lastChannelsListSize = listState.items.size
		return convertToGridState(listState)
	}

	/**
	 * While loading, hasChannels drops the empty list, so only the bare state from startWith
	 * reaches the subscriber.
	 */
	private fun observeVisibleChannels(state: TvGuideState<TChannel, TEvent>): Observable<List<TChannel>> = if (state.isLoading) {
		Observable.just(emptyList<TChannel>())
	} else {
		val items = state.items.map { it.channel }
		Observable.combineLatest(
			scrollIdleSubject.onBackpressureLatest().distinctUntilChanged(),
			visibleItemsSubject.onBackpressureLatest().distinctUntilChanged()
		) { idle, visibleRange -> visibleChannelsSublist(items, idle, visibleRange) }
	}

	// Only channels in the visible range are loaded, and only while scrolling is idle.
	private fun visibleChannelsSublist(items: List<TChannel>, idle: Boolean, visibleRange: Pair<Int, Int>): List<TChannel> {
		val firstVisible = visibleRange.first
		val lastVisible = visibleRange.second
		return if (!idle) {
			emptyList()
		} else {
			// lastVisible is used as an exclusive end: with 10 items and range (8, 15) the sublist
			// is items 8 and 9, while an inverted range yields an empty list.
			val fromIndex = Math.max(firstVisible, 0)
			val toIndex = Math.min(lastVisible, items.size)
			if (fromIndex < toIndex) {
				items.subList(fromIndex, toIndex)
			} else {
				emptyList()
			}
		}
	}

	private fun observeStateWithTime(state: TvGuideState<TChannel, TEvent>): Observable<TvGuideState<TChannel, TEvent>> =
		selectedTimeSubject
			.onBackpressureDrop()
			.map { copyStateWithTime(state, it) }

	private fun copyStateWithTime(state: TvGuideState<TChannel, TEvent>, date: Date) =
		state.copy(selectedTimestamp = date.time)

	private fun applyTimeAndEvents(state: TvGuideState<TChannel, TEvent>, eventsMap: Map<String, List<TRawEvent>>, date: Date): TvGuideState<TChannel, TEvent> {
		val range = timeRange
		val first = range.first
		val last = range.last
		val time = date.time
		// Outside the loaded time range channels without cached events get an empty list.
		val defaultEvents: List<TRawEvent>? = if (first <= time && time <= last) null else emptyList()
		// When the time is inside the range and the cache has no entry, the item keeps null
		// events, unlike the empty list given outside the range.
		val items = state.items.map { item ->
			val events = eventsMap[item.channel.id] ?: defaultEvents
			addEventsToChannel(item, events, date)
		}
		return state.copy(items = items)
	}

	private fun addEventsToChannel(item: TvGuideChannel<TChannel, TEvent>, list: List<TRawEvent>?, date: Date): TvGuideChannel<TChannel, TEvent> {
		if (list == null) {
			return item
		}
		// selectedPosition comes from eventsCache.findEventIdAt over the raw list at the selected
		// date.
		return item.copy(
			events = convertRawEvents(item.channel, list),
			selectedPosition = eventsCache.findEventIdAt(list, date)
		)
	}

	@Suppress("UNCHECKED_CAST")
	private fun convertToGridState(listState: ItemsListState<TChannel>): TvGuideState<TChannel, TEvent> = TvGuideState(
		items = listState.items
			.mapNotNull { it as? TChannel }
			.map { TvGuideChannel<TChannel, TEvent>(it, null, null) },
		selectedTimestamp = 0,
		isLoading = listState.isLoading
	)

	/**
	 * A fetch for these channels and this time is requested the first time the loading flag emits true.
	 */
	private fun fetchEventsWhenIdle(channels: List<TChannel>, time: Date) =
		loadingSubject
			.onBackpressureDrop()
			.filter { keepFlag(it) }
			.first()
			.doOnNext { requestEventsFetch(channels, time, it) }
			.startWith(false)

	private fun keepFlag(flag: Boolean) = flag

	private fun requestEventsFetch(channels: List<TChannel>, time: Date, loaded: Boolean) {
		eventsCacheFetcher.requestEvents(
			channels.map { it.id },
			time
		)
	}

	private fun observeChannelsForParams(params: RxUseCases, trigger: Any): Observable<TvGuideState<TChannel, TEvent>> {
		val channelsInteractor = channelsInteractor
		// With no interactor the last stored state is replayed. On error, the last state is
		// emitted with loading cleared, and this channel stream then ends until the next
		// setChannelsInteractor.
		val observeChannels = channelsInteractor
			?.execute(params)
			?.doOnNext { storeChannelListState(it) }
			?.onErrorReturn { resetChannelListState(it) }
			?: Observable.just(lastChannelListState)
		return observeGridState(observeChannels)
	}

	private fun storeChannelListState(listState: ItemsListState<TChannel>) {
		lastChannelListState = listState
	}

	private fun resetChannelListState(e: Throwable): ItemsListState<TChannel> {
		lastChannelListState = lastChannelListState.copy(isLoading = false)
		return lastChannelListState
	}

	fun setEventStartTime(
		eventStartTime: Date
	) {
		selectedTimeSubject.onNext(eventStartTime)
	}

	fun onScrollPositionChanged(firstVisible: Int, lastVisible: Int) {
		val n = lastChannelsListSize
		// Pages when the last visible index is within two of the list end: with 20 channels,
		// lastVisible 18 triggers a request. Only interactors that implement NextChunkRequester
		// are asked.
		if (n > 0 && n - lastVisible <= 2) {
			pagingInteractor?.requestNextChunk()
		}
		visibleItemsSubject.onNext(Pair(firstVisible, lastVisible))
	}

	fun setScrollIdle(flag: Boolean) {
		scrollIdleSubject.onNext(flag)
	}

	fun setLoading(flag: Boolean) {
		loadingSubject.onNext(flag)
	}

	fun setSelectedTime(time: Date) {
		selectedTimeSubject.onNext(time)
	}

	fun setChannelsInteractor(interactor: ObservableUseCase<ItemsListState<TChannel>, in RxUseCases>) {
		channelsInteractor = interactor
		pagingInteractor = interactor as? NextChunkRequester
		// The size is reset before the trigger so paging is not judged against the previous list.
		lastChannelsListSize = 0
		channelsListChangesSubject.onNext(Any())
	}

	override fun execute(params: RxUseCases): Observable<TvGuideState<TChannel, TEvent>> =
		channelsListChangesSubject.switchMap { trigger -> observeChannelsForParams(params, trigger) }

	private fun keepState(state: TvGuideState<TChannel, TEvent>, fetched: Boolean) = state
}
