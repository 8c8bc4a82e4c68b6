/*
 * The presenter passes loaded series info to the view through this.
 */
package com.talnemex.smartphone.screens.seriesDetailsStub

import com.talnemex.v3.items.BaseVodInfo

interface SeriesDetailsStubViewContract {
    fun showVodInfo(state: BaseVodInfo)
}
