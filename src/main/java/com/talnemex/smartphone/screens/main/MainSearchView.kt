/*
 * Builds the main screen's search UI on top of an activity whose layout already holds the search
 * views. The constructor switches the window to a stable fullscreen layout, looks up the
 * container, search view and result list, and hands them with the router to a SearchWidgetView.
 * Activity results are passed straight on to that widget.
 */
package com.talnemex.smartphone.screens.main

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.SearchWidgetView
import com.talnemex.widgets.MaterialSearchView

class MainSearchView(
    private val activity: FragmentActivity,
    override val router: Router
) : MvpView<MainScreenPresenter>(), MainScreenView {
    override val searchWidget: SearchWidgetView

    init {
        // On API 19 and up, content lays out behind the system bars, and insets stay stable as the
        // bars show or hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // Each cast throws if its view is missing or of another type, so the activity's content
        // view must be set before this class is built.
        val layout = activity.findViewById(ResourceIds.searchLayout) as LinearLayout
        val searchView = activity.findViewById(ResourceIds.searchView) as MaterialSearchView
        val searchResult = activity.findViewById(ResourceIds.searchResult) as RecyclerView

        searchWidget = SearchWidgetView(activity, layout, searchView, searchResult, router)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = searchWidget.handleActivityResult(requestCode, resultCode, data)
}
