/*
 * Cash payment view: loads a URL and gives its status view.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.view.StatusView

interface CashPaymentView2 {
    fun loadUrl(url: String)
    fun getConnection(): StatusView
}
