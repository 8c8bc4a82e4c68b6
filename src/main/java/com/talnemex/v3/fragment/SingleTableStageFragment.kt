/*
 * Shows a competition stage's standings table as an MVP page. The presenter is keyed by the
 * competition and stage ids taken from the arguments. The view wraps the grid, the loading
 * indicator and the offline label from the table layout. The page titles itself with the standings
 * string and forces the toolbar.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.presenter.SingleTableStageScreenPresenter
import com.talnemex.v3.view.SingleTableStageScreenView
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.SelectiveScrollRecyclerView

class SingleTableStageFragment : PageItemFragment<SingleTableStageScreenPresenter, SingleTableStageScreenView>() {
    override val layoutId = LayoutIds.TABLE

    /**
     * Both ids must be in the arguments; a missing one throws NullPointerException when the
     * presenter is created.
     */
    override fun createMvpPresenter() = SingleTableStageScreenPresenter(
        arguments?.getString("competition_id")!!,
        arguments?.getString("stage_id")!!
    )

    override fun createViewWithActivity(view: View, activity: FragmentActivity) = SingleTableStageScreenView(
        view.findViewById<SelectiveScrollRecyclerView>(ResourceIds.grid),
        view.findViewById<AppCompatProgressBar>(ResourceIds.loadingIndicator),
        view.findViewById<TextView>(ResourceIds.offlineLabel)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so it replaces any title read from the "item" argument.
        setTitle(getString(StringIds.table_standings))
        setForceToolbar(true)
    }
}
