/*
 * Holds the selections and options for a filter screen and commits them to a callback. Filter
 * options for the content type are loaded while a view is attached, and each result is pushed to
 * the view as a full Filter.State. Selections live in three mutable id sets seeded from the
 * predefined filters. toggleOption edits those sets silently, snapshotFilters copies them into a
 * ContentFilters, and applyFilters commits a changed value: it resets the draft and dialog status,
 * invokes onFiltersChanged and re-renders.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.contract.Filter.FilterType
import com.talnemex.v3.contract.FilterPresenterContract
import com.talnemex.v3.contract.FilterViewContract
import com.talnemex.v3.interactors.filters.FilterOptionsInteractor
import com.talnemex.v3.interactors.offline.GetAndCacheDataWhenOnlineInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.FilterOptions

class FilterPresenter(
    contentType: ContentType,
    predefinedFilters: ContentFilters,
    private val onFiltersChanged: (ContentFilters) -> Unit
) :
    MvpPresenter<FilterViewContract>(),
    FilterPresenterContract {

    /**
     * The options source is FilterOptionsInteractor for this content type, wrapped in
     * GetAndCacheDataWhenOnlineInteractor.
     */
    private val filterOptionsInteractor =
        GetAndCacheDataWhenOnlineInteractor(FilterOptionsInteractor(contentType))

    /**
     * toMutableSet makes new sets, so toggling never alters predefinedFilters.
     */
    private val genreIds = predefinedFilters.genres.toMutableSet()
    private val languageIds = predefinedFilters.languages.toMutableSet()
    private val countryIds = predefinedFilters.countries.toMutableSet()

    /**
     * Starts with no options, both filter slots set to the predefined filters, and no choice
     * dialog.
     */
    private var state = Filter.State(
        FilterOptions(
            genres = emptyList(),
            languages = emptyList(),
            countries = emptyList()
        ),
        predefinedFilters,
        predefinedFilters,
        Filter.ChoiceDialogStatus.NOT_SHOWN
    )

    val filters: ContentFilters
        get() = state.filters

    private fun showOptions() {
        withView {
            showState(state)
        }
    }

    /**
     * toSet copies each set, so later toggles do not change a snapshot that was already returned.
     */
    override fun snapshotFilters(): ContentFilters {
        return ContentFilters(
            countriesIds = countryIds.toSet(),
            genresIds = genreIds.toSet(),
            languagesIds = languageIds.toSet()
        )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Each emission replaces only the options and re-renders the whole state.
        runWhenViewAttached(filterOptionsInteractor
            .toTask(onNext = { options ->
                state = state.copy(options = options)
                showOptions()
            }))
        // The committed filters are replaced with the current sets. applyFilters then ignores any
        // later snapshot that equals them.
        state = state.copy(filters = snapshotFilters())
    }

    override fun toggleOption(filterType: FilterType, index: Int, selected: Boolean) {
        val (items, ids) = when (filterType) {
            FilterType.GENRE -> state.options.genres to genreIds
            FilterType.LANGUAGE -> state.options.languages to languageIds
            FilterType.COUNTRY -> state.options.countries to countryIds
        }
        // Only the ids are kept, in option order, so index selects by position. For example, with
        // options [A id "1", B id "2"], index 1 yields "2". An index outside the list throws
        // IndexOutOfBoundsException.
        val (_, pairIds) = items.fold(emptyList<String>() to emptyList<String>()) { (names, ids), option ->
            (names + option.name) to (ids + option.id)
        }
        // Set semantics make a repeated add or a missing remove a no-op. Neither the state nor the
        // callback is touched here.
        if (selected) {
            ids.add(pairIds[index])
        } else {
            ids.remove(pairIds[index])
        }
    }

    override fun clearFilterType(filterType: FilterType) {
        when (filterType) {
            FilterType.GENRE -> genreIds.clear()
            FilterType.LANGUAGE -> languageIds.clear()
            FilterType.COUNTRY -> countryIds.clear()
        }
        // The callback fires only if clearing actually changed the committed filters.
        applyFilters(snapshotFilters())
    }

    override fun setChoiceDialogStatus(
        filterType: FilterType,
        selected: Boolean
    ) {
        // Only the state is updated; the view is not re-rendered here.
        state = if (!selected) {
            state.copy(choiceDialogStatus = Filter.ChoiceDialogStatus.NOT_SHOWN)
        } else {
            when (filterType) {
                FilterType.GENRE -> state.copy(choiceDialogStatus = Filter.ChoiceDialogStatus.GENRE)
                FilterType.LANGUAGE -> state.copy(choiceDialogStatus = Filter.ChoiceDialogStatus.LANGUAGE)
                FilterType.COUNTRY -> state.copy(choiceDialogStatus = Filter.ChoiceDialogStatus.COUNTRY)
            }
        }
    }

    override fun applyFilters(filters: ContentFilters) {
        // Equal filters are ignored, so onFiltersChanged runs only on a real change.
        if (state.filters != filters) {
            state = state.copy(
                filters = filters,
                draftFilters = filters,
                choiceDialogStatus = Filter.ChoiceDialogStatus.NOT_SHOWN
            )
            onFiltersChanged.invoke(filters)
            showOptions()
        }
    }
}
