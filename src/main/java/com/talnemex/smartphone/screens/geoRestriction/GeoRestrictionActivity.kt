/*
 * Hosts the geo-restriction screen, pairing a fresh GeoRestrictionPresenter with a view built on
 * this activity's router and layout provider.
 */
package com.talnemex.smartphone.screens.geoRestriction

import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class GeoRestrictionActivity : MvpActivity<GeoRestrictionPresenter, GeoRestrictionView>() {
    override fun createPresenter() = GeoRestrictionPresenter()

    override fun createView() = GeoRestrictionView(RouterImpl(this), ActivityLayoutProvider(this))
}
