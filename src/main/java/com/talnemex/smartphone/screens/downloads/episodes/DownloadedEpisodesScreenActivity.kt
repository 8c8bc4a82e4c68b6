/*
 * Hosts the downloaded episodes screen. Its presenter is built from the launching intent's id, and
 * its view is wired to the layout, router and dialog holder.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import androidx.appcompat.widget.Toolbar
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadedEpisodesScreenActivity :
    MvpActivity<DownloadedEpisodesScreenPresenter, DownloadedEpisodesScreenView>() {
    /** The screen's view fills and runs its own toolbar: as the action bar, its menu would be cleared. */
    override fun setToolbar(toolbar: Toolbar?) {}

    override fun createPresenter(): DownloadedEpisodesScreenPresenter =
        DownloadedEpisodesScreenPresenter(intent.getStringExtra("id")!!)

    override fun createView(): DownloadedEpisodesScreenView = DownloadedEpisodesScreenView(
        ActivityLayoutProvider(this),
        RouterImpl(this),
        this,
        ScreenDialogsHolder(this, this)
    )

    /**
     * Back first clears an active selection. The activity closes only when the presenter is
     * missing or reports that nothing was cancelled.
     */
    override fun onBackPressed() {
        if (presenter?.cancelSelection() != true) {
            super.onBackPressed()
        }
    }
}
