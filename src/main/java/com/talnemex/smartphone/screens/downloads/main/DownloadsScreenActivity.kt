package com.talnemex.smartphone.screens.downloads.main

import androidx.appcompat.widget.Toolbar
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class DownloadsScreenActivity : MvpActivity<DownloadsScreenPresenter, DownloadsScreenView>() {
    /** The screen's view fills and runs its own toolbar: as the action bar, its menu would be cleared. */
    override fun setToolbar(toolbar: Toolbar?) {}

    override fun createPresenter(): DownloadsScreenPresenter = DownloadsScreenPresenter()

    override fun createView(): DownloadsScreenView = DownloadsScreenView(
        ActivityLayoutProvider(this),
        RouterImpl(this),
        this,
        ScreenDialogsHolder(this, this)
    )

    /**
     * Back first clears a selection, and the screen closes only when there is no presenter or
     * nothing was cleared.
     */
    override fun onBackPressed() {
        if (presenter?.clearSelection() != true) {
            super.onBackPressed()
        }
    }
}
