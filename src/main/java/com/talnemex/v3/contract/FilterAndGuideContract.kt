package com.talnemex.v3.contract

import com.talnemex.v3.view.FilterView
import com.talnemex.v3.view.TvGuideView

/** The TV guide page: the filter bar and the guide grid. */
interface FilterAndGuideContract {
    val filterView: FilterView
    val guideView: TvGuideView
}
