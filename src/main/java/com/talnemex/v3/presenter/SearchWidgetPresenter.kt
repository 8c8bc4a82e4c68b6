/*
 * Runs the search widget. It keeps the current query, feeds the query and the widget's visibility
 * to a suggestions interactor, and renders each state the interactor emits while a view is
 * attached. A search first goes to the console command handler; if the handler does not consume
 * it, the query is saved locally and then either broadcast on multiscreen devices or opened
 * through the router on the main thread. Clicking a suggestion searches for placeholders and
 * separators or opens content details for a top match. activityRef is set on attach and cleared on
 * detach.
 */
package com.talnemex.v3.presenter

import android.content.Intent
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.difflist.ItemKey
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.tools.dev.console.ConsoleCommands
import com.talnemex.utils.ActivityRef
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.entities.LocalSuggestionsManager
import com.talnemex.v3.interactors.SearchSuggestionsInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.contract.SearchWidgetActions
import com.talnemex.v3.contract.SearchWidgetContract
import com.talnemex.v3.contract.SearchWidgetState

class SearchWidgetPresenter : MvpPresenter<SearchWidgetContract>(), SearchWidgetActions {

    /**
     * The lambda reads activityRef when invoked, so the interactor sees the activity from the
     * latest attach, or null while detached.
     */
    private val suggestionsInteractor = SearchSuggestionsInteractor { activityRef }
    private var currentQuery: String = ""
    private var activityRef: ActivityRef? = null
    /**
     * Changed only from emitted states, so it can lag behind setVisible calls until the interactor
     * emits.
     */
    private var searchActive = false

    private fun performSearch(router: Router, query: String) {
        // A query consumed as a console command is never saved or searched; the query is cleared
        // instead, which also resets the interactor's query.
        if (!ConsoleCommands.getInstance().handleInput(query)) {
            LocalSuggestionsManager.saveQuery(query)
            if (resources.getBoolean(R.bool.multiscreen_device)) {
                sendSearchBroadcast(query)
            } else {
                // Router navigation goes through ThreadUtils.runOnMainThread, while the broadcast
                // branch is sent from the calling thread.
                ThreadUtils.runOnMainThread { navigateToSearch(router, query) }
            }
        } else {
            onQueryChanged("")
        }
    }

    private fun navigateToSearch(router: Router, query: String) {
        router.showSearch(query)
    }

    private fun sendSearchBroadcast(query: String) {
        // Sends a local broadcast with action search_with_query, carrying the text in the query
        // extra.
        Intent("search_with_query").apply { putExtra("query", query) }.let(TvLocalBroadcastManager.get()::sendBroadcast)
    }

    override fun onItemClicked(item: SearchSuggestionItem, router: Router) {
        when (item.info) {
            // For these two kinds the item's title becomes the query; any other info kind falls to
            // the empty branch and is ignored.
            SearchSuggestionItem.Info.Placeholder, SearchSuggestionItem.Info.Separator -> performSearch(router, item.title)
            is SearchSuggestionItem.Info.TopMatch -> {
                // Hides suggestions before leaving for the details screen.
                onSearchClosed()
                router.showContentDetails(
                    ContentIdentity(
                            id = item.id,
                            type = (item.info as SearchSuggestionItem.Info.TopMatch).type.identityType
                    ),
                    ItemKey.of(item)
                )
            }
            else -> {
            }
        }
    }

    fun resetSearchActive(): Boolean {
        // Returns the flag as it was before closing, e.g. true while suggestions were showing;
        // searchActive itself only changes when the interactor next emits.
        return this.searchActive.also { onSearchClosed() }
    }

    override fun onSearchRequested(router: Router) {
        // The event is sent before performSearch, so queries that turn out to be console commands
        // are recorded too.
        AnalyticsHelper.sendEvent(AnalyticEventFactory.searchEvent(currentQuery, false))
        performSearch(router, currentQuery)
    }

    override fun onSearchOpened() {
        suggestionsInteractor.setVisible(true)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Null when ActivityHolder has no current activity.
        activityRef = ActivityHolder.getActivity()?.let { ActivityRef(it) }
        view?.setQuery(currentQuery)
        runWhenViewAttached(suggestionsInteractor
                .toTask(
                onNext = { state ->
                    this@SearchWidgetPresenter.searchActive = state != SearchWidgetState.Hidden
                    view?.renderState(state)
                }
        ))
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Hides suggestions on detach; they stay hidden until onSearchOpened is called again.
        onSearchClosed()
        activityRef = null
    }

    override fun onSearchClosed() {
        suggestionsInteractor.setVisible(false)
    }

    override fun onQueryChanged(query: String) {
        this.currentQuery = query
        suggestionsInteractor.setQuery(query)
    }
}
