package com.talnemex.smartphone.screens.downloads.series

import androidx.appcompat.widget.Toolbar
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadSeriesActivity : MvpActivity<DownloadSeriesPresenter, DownloadSeriesView>() {
    /** The screen's view fills and runs its own toolbar: as the action bar, its menu would be cleared. */
    override fun setToolbar(toolbar: Toolbar?) {}

    override fun createPresenter(): DownloadSeriesPresenter {
        // The "id" extra is required. If it is missing, the !! throws when the presenter is
        // created.
        return DownloadSeriesPresenter(seriesId = intent.getStringExtra("id")!!)
    }

    override fun createView(): DownloadSeriesView = DownloadSeriesView(
        ActivityLayoutProvider(this),
        this,
        ScreenDialogsHolder(this, this),
        RouterImpl(this)
    )
}
