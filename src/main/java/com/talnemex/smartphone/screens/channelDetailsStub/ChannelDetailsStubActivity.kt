/*
 * Hosts the channel details screen, pairing a presenter for the intent's channel id with a view
 * inflated into this activity.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity

class ChannelDetailsStubActivity : MvpActivity<ChannelDetailsStubPresenter, ChannelDetailsStubView>() {

    /**
     * The "id" extra is required, and a missing extra throws here.
     */
    override fun createPresenter() = ChannelDetailsStubPresenter(intent.getStringExtra("id")!!)

    override fun createView() = ChannelDetailsStubView(ActivityLayoutProvider(this), this)
}
