/*
 * Loads one news item by newsId when the view attaches: OfflineAwareInteractor runs a
 * NewsDetailsLoader built by the given lambda, every emitted state goes to the view, and errors
 * are only logged.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.Log
import com.talnemex.v3.contract.NewsDetailsView
import com.talnemex.v3.interactors.OfflineAwareInteractor

class NewsDetailsPresenter(private val newsId: String) : MvpPresenter<NewsDetailsView>() {
    private val newsLoader = OfflineAwareInteractor { NewsDetailsLoader() }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(newsLoader.interact(newsId)
                .toTask(onError = {
                    Log.debugFor(this, "News loading failed with error " + it.message)
                }, onNext = {
                    withView { showState(it) }
                }))
    }
}
