/*
 * Tracks connectivity status: isActive starts as true and turns false on showNoInternet, and every
 * call fires onStatusChanged, even when the value stays the same.
 */
package com.talnemex.v3.view

import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.NoInternetContract

class StatusView(private val onStatusChanged: () -> Unit) : MvpView<Any>(), NoInternetContract {

    var isActive = true
        private set

    private fun setActive(active: Boolean) {
        isActive = active
        onStatusChanged()
    }

    override fun hideNoInternet() = setActive(true)

    override fun showNoInternet() = setActive(false)
}
