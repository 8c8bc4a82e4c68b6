/*
 * Shows a competition's past events as a tabbed pager titled from the past_events string. The
 * presenter gets the competition id from the "id" argument. The view gets the pager, tabs, offline
 * label, loading indicator and a router bound to the host activity.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CompetitionMatchesCalendarPresenter
import com.talnemex.v3.view.CompetitionMatchesCalendarView

class CompetitionMatchesCalendarFragment :
    PageItemFragment<CompetitionMatchesCalendarPresenter, CompetitionMatchesCalendarView>() {

    override val layoutId: Int = LayoutIds.fragment_tabbed_pager

    override fun createMvpPresenter(): CompetitionMatchesCalendarPresenter {
        // The "id" argument is mandatory: if the arguments or that key are missing, the !! throws
        // a NullPointerException when the presenter is created.
        return CompetitionMatchesCalendarPresenter(
            arguments?.getString("id")!!
        )
    }

    override fun createViewWithActivity(
        view: View,
        activity: FragmentActivity
    ): CompetitionMatchesCalendarView {
        // No toolbar or child fragment manager is passed here, and navigation goes through
        // RouterImpl on the host activity.
        return CompetitionMatchesCalendarView(
            viewPager = view.findViewById(ResourceIds.view_pager),
            tabLayout = view.findViewById(ResourceIds.tabs),
            offlineLabel = view.findViewById(ResourceIds.offline),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            router = RouterImpl(activity)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
        setTitle(getString(StringIds.past_events))
    }
}
