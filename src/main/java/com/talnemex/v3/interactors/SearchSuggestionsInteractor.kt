/*
 * Produces search widget states from two inputs pushed through setVisible and setQuery. While
 * hidden it emits Hidden, and while visible each new query replaces the previous search. A
 * non-blank query merges local suggestions, server suggestions and top matches, and the two remote
 * lookups are delayed so that fast typing cancels them before they start. Channel top matches get
 * the channel's current event as a summary line, and every suggestion carries the query for
 * highlighting.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.utils.SuggestionHelper
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.contract.SearchWidgetState
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class SearchSuggestionsInteractor(private val suggestionHelperProvider: () -> SuggestionHelper?) : ObservableUseCase<SearchWidgetState, RxUseCases> {

    private val timeFormat = android.text.format.DateFormat.getTimeFormat(TvApplication.instance)

    /**
     * Starts hidden with an empty query; BehaviorSubject replays the latest value to each new
     * subscriber of interact.
     */
    private val visibilitySubject = BehaviorSubject.create(false)
    private val querySubject = BehaviorSubject.create("")

    private fun attachCurrentEvents(currentEvents: Map<String, EpgInfo>, item: SearchSuggestionItem) =
            item.info.let { info ->
                if (info is SearchSuggestionItem.Info.TopMatch && info.type == ContentType.CHANNELS) {
                    copyChannelSuggestionWithEvent(item, info, currentEvents)
                } else {
                    item
                }
            }

    private fun copyChannelSuggestionWithEvent(
        suggestionItem: SearchSuggestionItem,
        it: SearchSuggestionItem.Info.TopMatch,
        currentEvents: Map<String, EpgInfo>
    ) =

        suggestionItem.copy(
            info = it.copy(
                summary = currentEvents[it.id].let { epg -> (epg as? EpgInfo.WithEvent)?.event }?.let {
                    "${timeFormat.format(it.startAt)} ${it.name}"
                }
            )
        )

    override fun interact(params: RxUseCases): Observable<SearchWidgetState> =
        visibilitySubject.distinctUntilChanged().switchMap { if (it) {
            // switchMap unsubscribes the previous query's search, and the outer switchMap drops
            // the search entirely when the widget hides; the trailing distinctUntilChanged
            // suppresses repeated identical states.
            querySubject.distinctUntilChanged().switchMap { searchByQuery(it) }.distinctUntilChanged()
        } else Observable.just(SearchWidgetState.Hidden) }

    private fun searchByQuery(query: String) = loadSuggestions(query).map {
        SearchWidgetState.Search(it.map { suggestion ->
            suggestion.copy(highlighted = query)
        })
    }

    private fun loadServerSuggestions(query: String) = Api().searchSuggestions(query).map {
        it.mapNotNull { suggestion ->
            suggestion.value?.let { searchValue ->
                SearchSuggestionItem(searchValue, searchValue, "", SearchSuggestionItem.Info.Placeholder)
            }
        }
    }

    /**
     * Without a helper this yields an empty list instead of an error, so combineLatest still
     * receives a value from this source.
     */
    private fun loadLocalSuggestions(query: String): Single<List<SearchSuggestionItem>> = suggestionHelperProvider()
        ?.getLocalSuggestions(query)
        ?.map { it.mapNotNull { suggestion -> suggestion.value?.let { SearchSuggestionItem(it, it, "", SearchSuggestionItem.Info.Placeholder) } } }
        ?: Single.just(emptyList())

    private fun loadSuggestions(query: String): Observable<List<SearchSuggestionItem>> = if (query.isBlank()) {
        Observable.just(emptyList())
    } else {
        val debounceTime = TimeUnit.MILLISECONDS
        val debounceDelay = QUERY_PROCESSING_DELAY_MS
        // startWith(emptyList()) lets combineLatest emit local results before the delayed remote
        // ones arrive, and delaySubscription means a query replaced within 700 ms never sends its
        // requests.
        val topMatches = loadTopMatch(query).delaySubscription(debounceDelay, debounceTime).startWith(Observable.just(emptyList()))
        Observable.combineLatest(
            loadServerSuggestions(query).toObservable().delaySubscription(debounceDelay, debounceTime).startWith(Observable.just(emptyList())),
            loadLocalSuggestions(query).toObservable(),
            topMatches,
        ) { server, local, topMatch -> local + topMatch + server }.onErrorResumeNext { Observable.just(emptyList()) }
    }

    /**
     * Matches whose type makes ContentType.fromKey throw are dropped; the summary starts as null
     * and is filled in below for channels.
     */
    private fun loadTopMatch(query: String): Observable<List<SearchSuggestionItem>> = Api().searchTopMatch(query).map {
        it.mapNotNull { match ->
            runCatching { ContentType.fromKey(match.type) }.getOrNull()?.let { type ->
                SearchSuggestionItem(
                    match.id,
                    match.name,
                    "",
                    SearchSuggestionItem.Info.TopMatch(match.id, type, Image.all(match.images), null)
                )
            }
        }
    }.toObservable().switchMap { suggestions ->
        val channelIds = suggestions
            .mapNotNull { match -> match.info as? SearchSuggestionItem.Info.TopMatch }
            .filter { info -> info.type == ContentType.CHANNELS }
            .map { info -> info.id }

        if (channelIds.isEmpty()) {
            Observable.just(suggestions)
        } else {
            // Each emission of current events maps the whole list again, so the summaries follow
            // updates from EventsManager.
            EventsManager.observeCurrentEvents(channelIds).map { currentEvents ->
                suggestions.map { attachCurrentEvents(currentEvents, it) }
            }
        }
    }

    fun setQuery(query: String) = querySubject.onNext(query)

    fun setVisible(isVisible: Boolean) = visibilitySubject.onNext(isVisible)

    companion object {
        // Delay before the server and top match lookups are subscribed to
        private const val QUERY_PROCESSING_DELAY_MS = 700L
    }
}
