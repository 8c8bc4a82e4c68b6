/*
 * Connects a MaterialSearchView and a suggestion list to a search presenter. Query edits, submits
 * and open or close events go to the presenter. The presenter returns a SearchWidgetState, and
 * renderState turns it into root visibility, the search view's open state and the list contents.
 * Voice search starts a speech-recognition activity. Its result comes back through
 * handleActivityResult, which the hosting activity has to call.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SearchResultViewHolder
import com.talnemex.widgets.MaterialSearchView
import com.talnemex.v3.contract.SearchWidgetActions
import com.talnemex.v3.contract.SearchWidgetContract
import com.talnemex.v3.contract.SearchWidgetState
import app.android.recycler.disableChangeAnimations

class SearchWidgetView(
    private val activity: Activity,
    private val root: View,
    private val searchView: MaterialSearchView,
    resultList: RecyclerView,
    private val router: Router
) : MvpView<SearchWidgetActions>(), SearchWidgetContract {
    /**
     * Each SearchSuggestionItem uses holder_search_result. A click sends the item and the router
     * to the presenter.
     */
    private val adapter: DiffAdapter = DiffAdapter.create {
        register<SearchSuggestionItem>(R.layout.holder_search_result) {
            SearchResultViewHolder(it) { item ->
                presenter?.onItemClicked(item, router)
            }
        }
    }

    init {
        resultList.layoutManager = LinearLayoutManager(root.context)
        resultList.adapter = adapter
        resultList.disableChangeAnimations()

        searchView.setOnSearchViewListener(object : MaterialSearchView.OnSearchViewListener {
            override fun onQueryTextChange(newText: String?) {
                presenter?.onQueryChanged(newText ?: "")
            }

            override fun onQueryTextSubmit(query: String?) {
                // On submit the query is sent first, so the search request works on the submitted
                // text even if no change event came before it.
                presenter?.onQueryChanged(query ?: "")
                presenter?.onSearchRequested(router)
            }

            override fun onSearchViewClosed() {
                presenter?.onSearchClosed()
            }

            override fun onVoiceClicked() {
                startVoiceSearch()
            }

            override fun onSearchViewShown() {
                presenter?.onSearchOpened()
            }
        })
    }

    override fun setQuery(query: String) {
        searchView.setQuery(query)
    }

    override fun renderState(state: SearchWidgetState) {
        // Only the Search state counts as visible. Every other state hides the root and closes the
        // search view.
        val state = state as? SearchWidgetState.Search
        val isVisible = state != null
        root.setVisible(isVisible)
        // showSearch or closeSearch runs only when the view's open state differs from the wanted
        // one.
        if (isVisible != searchView.isSearchOpen) {
            if (isVisible) {
                searchView.showSearch()
            } else {
                searchView.closeSearch()
            }
        }

        // Items change only in the Search state. When hidden, the adapter keeps its last list.
        state?.let { adapter.setItems(it.items) }
    }

    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Returns true only for this view's request code with RESULT_OK. A cancelled voice search
        // returns false, so the caller may handle it elsewhere.
        return if (requestCode == REQUEST_CODE_VOICE_SEARCH && resultCode == Activity.RESULT_OK) {
            // The recognised speech goes to the search view through doWhenPresenterReady.
            doWhenPresenterReady { searchView.onVoiceSearchResult(data) }
            true
        } else {
            false
        }
    }

    fun setMenuItem(item: MenuItem) {
        searchView.setMenuItem(item)
    }

    private fun startVoiceSearch() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH)
            // Asks the recognizer for one result, using the web-search language model.
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_VOICE_SEARCH)
    }

    companion object {
        /**
         * The same code is used to start voice search and to recognise its result in
         * handleActivityResult.
         */
        private const val REQUEST_CODE_VOICE_SEARCH = 9999
    }
}
