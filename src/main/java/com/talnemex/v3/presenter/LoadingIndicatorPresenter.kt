package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.FlagStateContract

/** Child presenter that shows or hides a loading indicator; the last state is applied on attach. */
class LoadingIndicatorPresenter : MvpPresenter<FlagStateContract>() {
    private var loading = false

    fun showLoading(loading: Boolean) {
        this.loading = loading
        applyState()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        applyState()
    }

    private fun applyState() {
        if (loading) view?.show() else view?.hide()
    }
}
