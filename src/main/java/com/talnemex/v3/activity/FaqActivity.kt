/*
 * Hosts the FAQ screen, where a FaqPlatformsPresenter drives a QuestionPlatformsView.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.FaqContract
import com.talnemex.v3.presenter.FaqPlatformsPresenter
import com.talnemex.v3.view.QuestionPlatformsView

class FaqActivity : MvpActivity<FaqPlatformsPresenter, FaqContract>() {
    override fun createPresenter() = FaqPlatformsPresenter()

    /**
     * The view gets this activity plus the pager and tabs, which exist only after the FAQ layout
     * is set.
     */
    override fun createView(): FaqContract = with(this) {
        setContentView(LayoutIds.activity_faq)
        QuestionPlatformsView(
                this,
                findViewById(ResourceIds.pager),
                findViewById(ResourceIds.tabs))
    }
}
