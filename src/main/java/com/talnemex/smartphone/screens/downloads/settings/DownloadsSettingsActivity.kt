/*
 * Hosts the downloads settings screen, creating its presenter and a view built on this activity's
 * layout.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity

class DownloadsSettingsActivity : MvpActivity<DownloadsSettingsPresenter, DownloadsSettingsView>() {
    override fun createPresenter() = DownloadsSettingsPresenter()

    override fun createView() = DownloadsSettingsView(ActivityLayoutProvider(this), this)
}
