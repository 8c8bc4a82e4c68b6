/*
 * When the view attaches and a platform is given, runs the questions interactor for it as a task
 * tied to the attached view, and passes the loaded sections to the view. With a null platform
 * nothing is loaded.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.FaqContract2
import com.talnemex.v3.interactors.collections.QuestionsBySectionInteractor

/** Loads the FAQ questions of one platform (GET /v1/faq/questions.json), grouped by section. */
class FaqTabPresenter(private val platform: String?) : MvpPresenter<FaqContract2>() {
    private val questionsInteractor = QuestionsBySectionInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        platform?.let {
            runWhenViewAttached(questionsInteractor.toTask(it, onSuccess = { sections -> view?.showSections(sections) }))
        }
    }
}
