/*
 * Builds a presenter for one Day, a competition id and a list of ShortChannelItem values.
 * newInstance packs all three into one serializable Args stored under "item", and
 * createMvpPresenter unpacks it again. The view receives the grid, offline label, loading
 * indicator, empty label and a router bound to the host activity.
 */
package com.talnemex.v3.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.withArguments
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CompetitionEventsByDayPresenter
import com.talnemex.v3.view.CompetitionEventsByDayView
import com.talnemex.widgets.AppCompatProgressBar
import java.io.Serializable

class CompetitionEventsByDayFragment : MvpFragment<CompetitionEventsByDayPresenter, CompetitionEventsByDayView>() {
    /**
     * This is a private class, so only newInstance builds these arguments and only this fragment
     * reads them back, all three as a single Bundle entry.
     */
    private data class Args(
        val day: Day,
        val competitionId: String,
        val channels: List<ShortChannelItem>
    ) : Serializable

    override val layoutId: Int
        get() = LayoutIds.fragment_competition_events_by_day

    companion object {
        fun newInstance(day: Day, competitionId: String, channels: List<ShortChannelItem>) = CompetitionEventsByDayFragment()
            .withArguments("item" to Args(day, competitionId, channels))
    }

    override fun createMvpPresenter(): CompetitionEventsByDayPresenter {
        (arguments?.getSerializable("item") as? Args)!!.let {
            return CompetitionEventsByDayPresenter(it.day, it.competitionId, it.channels)
        }
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): CompetitionEventsByDayView {
        val recycler = view.findViewById<RecyclerView>(ResourceIds.grid)
        val labelOffline = view.findViewById<TextView>(ResourceIds.offlineLabel)
        val progressBar = view.findViewById<AppCompatProgressBar>(ResourceIds.loadingIndicator)
        val labelEmpyList = view.findViewById<TextView>(ResourceIds.emptyLabel)
        val router = RouterImpl(activity)
        return CompetitionEventsByDayView(
            recycler,
            labelOffline,
            progressBar,
            labelEmpyList,
            router
        )
    }
}
