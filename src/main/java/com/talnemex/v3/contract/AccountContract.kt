/*
 * Account view: router, progress, showing AccountOptions, and closing.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.navigation.Router

interface AccountContract {
    val router: Router

    fun showProgress()
    fun showOptions(options: AccountOptions)
    fun close()
}
