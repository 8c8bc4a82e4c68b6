/*
 * Adds an optional search-by-date menu entry and shows no UI of its own, since the view it returns
 * is an empty, hidden View. The menu entry opens the date dialog, and the filter holder listens
 * for broadcasts only while the fragment is resumed. When the holder reports a non-empty query or
 * any date, the router opens the search.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnemex.smartphone.BoolIds
import com.talnemex.smartphone.MenuIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.Log
import com.talnemex.v3.navigation.RouterImpl
import java.util.Date

class SearchByDateFragment : Fragment() {

    private var router: RouterImpl? = null

    /**
     * An empty or null query with no dates shows nothing; router stays null when the menu flag is
     * false.
     */
    private val filterDateHolder = FilterDateHolder { query, startDate, endDate ->
        if (query?.isNotEmpty() == true || startDate != null || endDate != null) {
            router?.showSearch(query, startDate, endDate)
        }
    }

    /**
     * A null context, such as before the view exists, skips the dialog but still consumes the
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == ResourceIds.search) {
        view?.context?.apply {
            filterDateHolder.showDialog(this)
        }
        Log.debugFor(this, "onOptionsItemSelected search_by_date")
        true
    } else {
        super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        filterDateHolder.unregister()
    }

    override fun onResume() {
        super.onResume()
        filterDateHolder.register()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(BoolIds.has_search_by_date_menu)) {
            activity?.let {
                router = RouterImpl(it)
            }
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (resources.getBoolean(BoolIds.has_search_by_date_menu)) {
            inflater.inflate(MenuIds.search_by_date, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            View(activity).apply { visibility = View.GONE }
}
