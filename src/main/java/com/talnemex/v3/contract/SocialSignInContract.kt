/*
 * Declares view calls to go back, load a URL, close, set the online state and show an error.
 */
package com.talnemex.v3.contract

interface SocialSignInContract {
    fun onBack()
    fun loadUrl(url: String)
    fun close()
    fun setOnlineState(online: Boolean)
    fun showError()
}
