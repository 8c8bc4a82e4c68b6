/*
 * No-internet view; every method defaults to doing nothing, so implementers override only what
 * they need.
 */
package com.talnemex.v3.contract

interface NoInternetContract {
    fun onActivated() {}
    fun onDeactivated() {}
    fun enable() {}
    fun disable() {}
    fun showNoInternet() {}
    fun hideNoInternet() {}
}
