/*
 * Connects three filter category panels (genres, languages, countries) to a presenter, and sends
 * each panel's user actions to the presenter tagged with the matching filter type. State from the
 * presenter is pushed into all three panels and cached, so the submenu item can be shown or
 * hidden. attachMenu and showState may be called in either order, because each one recomputes
 * visibility from whatever state and menu exist at that moment. Detaching the presenter closes the
 * panels' dialogs.
 */
package com.talnemex.v3.view

import android.view.SubMenu
import android.view.View
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.Filter
import com.talnemex.v3.contract.FilterPresenter
import com.talnemex.v3.contract.FilterViewContract
import com.talnemex.v3.viewholders.FilterCategoryHolder

class FilterView(rootView: View) : MvpView<FilterPresenter>(),
        FilterViewContract {

    /**
     * The apply callback sends a snapshot of the filters, the same for all three panels, while the
     * clear, toggle and dialog callbacks are tied to this panel's filter type.
     */
    private val genresHolder = rootView.findViewById<View>(ResourceIds.resId_filter_genres).let {
        FilterCategoryHolder(it,
                StringIds.genresLabel,
                StringIds.genresTitle,
                { withPresenter { applyFilters(snapshotFilters()) } },
                { withPresenter { clearFilterType(Filter.FilterType.GENRE) } },
                { item, value -> withPresenter { toggleOption(Filter.FilterType.GENRE, item, value) } },
                { value -> withPresenter { setChoiceDialogStatus(Filter.FilterType.GENRE, value) } }
        )
    }

    private val languagesHolder = rootView.findViewById<View>(ResourceIds.resId_filter_languages).let {
        FilterCategoryHolder(it,
                StringIds.languagesLabel,
                StringIds.languagesTitle,
                { withPresenter { applyFilters(snapshotFilters()) } },
                { withPresenter { clearFilterType(Filter.FilterType.LANGUAGE) } },
                { item, value -> withPresenter { toggleOption(Filter.FilterType.LANGUAGE, item, value) } },
                { value -> withPresenter { setChoiceDialogStatus(Filter.FilterType.LANGUAGE, value) } }
        )
    }

    private val countriesHolder = rootView.findViewById<View>(ResourceIds.resId_filter_countries).let {
        FilterCategoryHolder(it,
                StringIds.countriesLabel,
                StringIds.countriesTitle,
                { withPresenter { applyFilters(snapshotFilters()) } },
                { withPresenter { clearFilterType(Filter.FilterType.COUNTRY) } },
                { item, value -> withPresenter { toggleOption(Filter.FilterType.COUNTRY, item, value) } },
                { value -> withPresenter { setChoiceDialogStatus(Filter.FilterType.COUNTRY, value) } }
        )
    }

    /**
     * Null until the first showState, so any earlier visibility check hides the menu item.
     */
    private var state: Filter.State? = null
    private var filterMenu: SubMenu? = null

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        // Every panel is told to close its dialog, whichever one is open, so none is left on
        // screen without a presenter.
        genresHolder.dismissDialog()
        languagesHolder.dismissDialog()
        countriesHolder.dismissDialog()
    }

    // The filter menu is shown only when at least one category has options.
    private fun updateMenuVisibility() {
        // Does nothing before attachMenu. A null state makes the comparison false and hides the
        // item. With genres empty and languages holding one entry, the item is visible.
        filterMenu?.item?.let { item ->
            item.isVisible = state?.options
                    ?.run { genres.isNotEmpty() || languages.isNotEmpty() || countries.isNotEmpty() } == true
        }
    }

    override fun showState(state: Filter.State) {
        this.state = state
        // Each panel gets its options, its draft selections, its applied filters, and whether its
        // dialog is the open one. Only one panel's flag can be true, because choiceDialogStatus
        // holds a single value.
        genresHolder.showState(state.options.genres,
                state.draftFilters.genres,
                state.filters.genres,
                state.choiceDialogStatus == Filter.ChoiceDialogStatus.GENRE)
        languagesHolder.showState(state.options.languages,
                state.draftFilters.languages,
                state.filters.languages,
                state.choiceDialogStatus == Filter.ChoiceDialogStatus.LANGUAGE)
        countriesHolder.showState(state.options.countries,
                state.draftFilters.countries,
                state.filters.countries,
                state.choiceDialogStatus == Filter.ChoiceDialogStatus.COUNTRY)
        updateMenuVisibility()
    }

    fun attachMenu(item: SubMenu) {
        filterMenu = item
        // Repeated attachMenu calls start from an empty submenu, so the panels' entries are not
        // added twice.
        filterMenu?.clear()
        genresHolder.attachToMenu(item)
        languagesHolder.attachToMenu(item)
        countriesHolder.attachToMenu(item)
        // Covers the case where showState ran before any menu was attached.
        updateMenuVisibility()
    }
}
