/*
 * Sets up the series details stub: the presenter gets the "id" intent extra, and !! throws if it
 * is absent. The view gets this activity's layout provider and router.
 */
package com.talnemex.smartphone.screens.seriesDetailsStub

import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class SeriesDetailsStubActivity : MvpActivity<SeriesDetailsStubPresenter, SeriesDetailsStubView>() {

    override fun createPresenter() = SeriesDetailsStubPresenter(intent.getStringExtra("id")!!)

    override fun createView() = SeriesDetailsStubView(
        ActivityLayoutProvider(this),
        RouterImpl(this),
        this
    )
}
