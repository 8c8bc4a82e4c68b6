/*
 * Base for screens whose content can be filtered; it keeps the chosen filters across presenter
 * recreation and connects a filter submenu to the view. On pause, the presenter's current
 * ContentFilters are written into the activity intent under a key specific to the concrete class.
 * createMvpPresenter reads them back, falling back to empty ContentFilters, and hands them to the
 * subclass factory. The submenu is attached once both it and the view exist, whichever of
 * onViewCreated or onCreateOptionsMenu runs last.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.SubMenu
import android.view.View
import com.talnemex.mvp.IMvpPresenter
import com.talnemex.smartphone.MenuIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.view.FilterView

abstract class FilterableFragment<TPresenter : IMvpPresenter<*>, TView : Any> : PageItemFragment<TPresenter, TView>() {
    private var filterMenu: SubMenu? = null
    /**
     * The key is per concrete class, for example "filter_state_MoviesListFragment", so two
     * filterable screens in the same activity do not overwrite each other's filters.
     */
    private val filterStateKey = FILTER_STATE_KEY_PREFIX + javaClass.simpleName

    override fun onPause() {
        super.onPause()
        // The current filters are kept in the activity intent and restored when the presenter is recreated.
        presenter?.let { mvpPresenter ->
            activity?.intent?.putExtra(filterStateKey, getContentFilters(mvpPresenter))
        }
    }

    protected abstract fun createPresenterWithFilters(predefinedFilters: ContentFilters): TPresenter

    protected abstract fun getFilterView(view: TView): FilterView?

    protected abstract fun getContentFilters(presenter: TPresenter): ContentFilters

    final override fun createMvpPresenter(): TPresenter {
        val filters = readFiltersFromIntent() ?: ContentFilters()
        return createPresenterWithFilters(filters)
    }

    private fun readFiltersFromIntent(): ContentFilters? {
        return activity?.intent?.getSerializableExtra(filterStateKey) as? ContentFilters
    }

    private fun updateFilterMenu() {
        val view = filterMenu
        if (filterMenu != null) {
            mvpLifecycle.getView()?.let { currentView ->
                getFilterView(currentView)?.attachMenu(view!!)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateFilterMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, and the filter submenu would never
        // be created or attached.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val activity = activity ?: return
        activity.menuInflater.inflate(MenuIds.FILTERABLE_LIST, menu)
        filterMenu = menu.findItem(ResourceIds.menu_filter).subMenu
        updateFilterMenu()
    }

    companion object {
        private const val FILTER_STATE_KEY_PREFIX = "filter_state_"
    }
}
