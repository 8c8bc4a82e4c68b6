/*
 * The view side of the pairing; MvpPresenter passes itself to attachPresenter when a view
 * attaches.
 */
package com.talnemex.mvp

interface IMvpView<PresenterContract> : Detachable {

    fun attachPresenter(target: Any)
}
