/*
 * Shared base for search result screens, where subclasses only supply the paged interactor. The
 * query and the optional start and end dates come from arguments and seed a
 * FilterableByDateListPresenter. The presenter also gets two callbacks that reach a date filter
 * dialog through local broadcasts: one shows the dialog and one sends it the query and dates.
 * Final overrides fix the layout and the view wiring.
 */
package com.talnemex.v3.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.searchByDate.FilterableByDateListPresenter
import com.talnemex.smartphone.screens.searchByDate.FilterableByDateListView
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.v3.items.params.PaginatedSearchParams
import com.talnemex.v3.navigation.RouterImpl
import java.util.Date

abstract class SearchResultFragmentBase : PageItemFragment<FilterableByDateListPresenter, FilterableByDateListView>() {
    final override val layoutId: Int
        get() = LayoutIds.fragment_search_result

    /**
     * Called from createMvpPresenter. The subclasses shown return a field, so every presenter they
     * create shares one interactor.
     */
    abstract fun getSearchDataSource(): ChunkLoadInteractor<PaginatedSearchParams, *>

    /**
     * Returns null when there are no arguments or the key is absent. A present value is read as
     * epoch milliseconds, so a stored 0 becomes the epoch and not null.
     */
    private fun getDateExtra(key: String): Date? {
        val arguments = arguments
        return if (arguments == null || !arguments.containsKey(key)) {
            null
        } else {
            Date(arguments.getLong(key))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = arguments?.getString("query")
        // A missing, empty or whitespace-only query such as "  " falls back to the generic search
        // string.
        setTitle(if (title.isNullOrBlank()) getString(StringIds.search) else title)
        setForceToolbar(true)
    }

    private fun showFilterDatesDialog() {
        TvLocalBroadcastManager.get().sendBroadcast(Intent("show_filter_dates_dialog"))
    }

    /**
     * Each extra is added only when it is non-null, so null values arrive as missing keys.
     */
    private fun broadcastFilterDates(query: String?, startDate: Date?, endDate: Date?) {
        TvLocalBroadcastManager.get().sendBroadcast(Intent("update_filter_dates_dialog").apply {
            if (query != null) putExtra("query", query)
            if (startDate != null) putExtra("start_date", startDate.time)
            if (endDate != null) putExtra("end_date", endDate.time)
        })
    }

    final override fun createMvpPresenter(): FilterableByDateListPresenter {
        // A missing query becomes the empty string, and absent dates stay null.
        val query = arguments?.getString("query") ?: ""
        val startDate = getDateExtra("start_date")
        val endDate = getDateExtra("end_date")
        return FilterableByDateListPresenter(
            query,
            startDate,
            endDate,
            getSearchDataSource(),
            ::broadcastFilterDates,
            ::showFilterDatesDialog
        )
    }

    final override fun createViewWithActivity(view: View, activity: FragmentActivity): FilterableByDateListView {
        return FilterableByDateListView(
            filterContainer = view.findViewById(ResourceIds.dateFilter),
            list = view.findViewById(ResourceIds.grid),
            offlineLabel = view.findViewById(ResourceIds.offlineLabel),
            loadingIndicator = view.findViewById(ResourceIds.loadingIndicator),
            emptyProgressLoading = view.findViewById(ResourceIds.emptyLabel),
            router = RouterImpl(activity)
        )
    }
}
