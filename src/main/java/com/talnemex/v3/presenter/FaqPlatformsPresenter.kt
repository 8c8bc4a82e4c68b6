package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.FaqContract
import com.talnemex.v3.interactors.collections.QuestionPlatformsInteractor

/** Loads the FAQ platforms (GET /v1/faq/platforms.json) and hands them to the view as tabs. */
class FaqPlatformsPresenter : MvpPresenter<FaqContract>() {
    private val platformsInteractor = QuestionPlatformsInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(platformsInteractor.getPlatforms().toTask(
            onSuccess = { view?.showPlatforms(it) }
        ))
    }
}
