/*
 * Feedback view, asked to load a given URL.
 */
package com.talnemex.v3.contract

interface FeedbackContract {
    fun loadUrl(url: String)
}
