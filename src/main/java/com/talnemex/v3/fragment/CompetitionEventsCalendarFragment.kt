/*
 * Builds a competition's calendar screen as a tabbed pager. The presenter is made from the
 * fragment arguments. The view wraps the toolbar, pager, tabs, offline label and loading indicator
 * found in the inflated layout. The view also gets the child fragment manager, so the pager's page
 * fragments are nested inside this fragment rather than the activity.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.presenter.CompetitionEventsCalendarPresenter
import com.talnemex.v3.view.CompetitionCalendarView

class CompetitionEventsCalendarFragment :
    PageItemFragment<CompetitionEventsCalendarPresenter, CompetitionCalendarView>() {
    override val layoutId: Int = LayoutIds.fragment_tabbed_pager

    override fun createMvpPresenter(): CompetitionEventsCalendarPresenter {
        // When the "item" argument is missing or is not a CompetitionCalendarInfo, the id comes
        // from the "id" string argument instead. In that case a missing "id" throws a
        // NullPointerException through the !! operator.
        val info = arguments?.getSerializable("item") as? CompetitionCalendarInfo
        return CompetitionEventsCalendarPresenter(
            info?.competitionId ?: arguments?.getString("id")!!,
            info
        )
    }

    override fun createViewWithActivity(
        view: View,
        activity: FragmentActivity
    ): CompetitionCalendarView {
        return CompetitionCalendarView(
            toolbar = view.findViewById(ResourceIds.toolbar),
            viewPager = view.findViewById(ResourceIds.view_pager),
            tabLayout = view.findViewById(ResourceIds.tabs),
            offlineLabel = view.findViewById(ResourceIds.offline),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            fragmentManager = childFragmentManager
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
    }
}
