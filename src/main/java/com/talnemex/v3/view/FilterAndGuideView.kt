/*
 * Groups a filter view and a TV guide view, both built over the same root view; only the guide
 * receives the router.
 */
package com.talnemex.v3.view

import android.view.View
import com.talnemex.v3.contract.FilterAndGuideContract
import com.talnemex.mvp.MvpView
import com.talnemex.v3.navigation.Router

class FilterAndGuideView(rootView: View, router: Router) : MvpView<Any>(), FilterAndGuideContract {

    override val filterView = FilterView(rootView)
    override val guideView = TvGuideView(rootView, router)
}
