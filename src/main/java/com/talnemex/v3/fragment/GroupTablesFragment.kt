/*
 * Standings screen with tabs for a competition stage. The competition_id and stage_id arguments
 * are required and group_id is optional. The view binds the pager, tabs, offline label, loading
 * indicator and a router on the host activity.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.GroupTablesScreenPresenter
import com.talnemex.v3.view.GroupTablesScreenView

class GroupTablesFragment : PageItemFragment<GroupTablesScreenPresenter, GroupTablesScreenView>() {
    override val layoutId: Int = LayoutIds.fragment_tabbed_pager

    override fun createMvpPresenter(): GroupTablesScreenPresenter {
        // Both competition_id and stage_id must be in the arguments, or the !! throws a
        // NullPointerException; a missing group_id is passed on as null.
        return GroupTablesScreenPresenter(
            arguments?.getString("competition_id")!!,
            arguments?.getString("stage_id")!!,
            arguments?.getString("group_id")
        )
    }

    override fun createViewWithActivity(
        view: View,
        activity: FragmentActivity
    ): GroupTablesScreenView {
        return GroupTablesScreenView(
            pager = view.findViewById(ResourceIds.view_pager),
            tabs = view.findViewById(ResourceIds.tabs),
            offlineLabel = view.findViewById(ResourceIds.offline),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            router = RouterImpl(activity)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
        // The title is always the standings string, whatever the arguments contain.
        setTitle(getString(StringIds.standings))
    }
}
