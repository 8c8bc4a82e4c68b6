/*
 * The presenter side of the pairing; MvpLifecycle passes its view to attachView.
 */
package com.talnemex.mvp

interface IMvpPresenter<ViewContract> : Detachable {

    fun attachView(target: Any)
}
