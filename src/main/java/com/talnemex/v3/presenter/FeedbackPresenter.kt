package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.DebugLog
import com.talnemex.v3.contract.FeedbackContract
import com.talnemex.v3.contract.FeedbackPresenter as FeedbackPresenterContract

/** Opens the feedback form whose address is the config's feedbackUrlTemplate. */
class FeedbackPresenter : MvpPresenter<FeedbackContract>(), FeedbackPresenterContract {

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(ConfigLoader.loadConfigCached().first().toTask(
            onNext = { config -> view?.loadUrl(config.feedbackUrlTemplate) }
        ))
    }

    /** Messages the form posts through the page bridge are only logged. */
    override fun onMessage(message: String) {
        DebugLog.d(this, "feedback page message:", message)
    }
}
