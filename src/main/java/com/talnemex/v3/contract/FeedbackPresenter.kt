/*
 * Feedback presenter that receives each message string from the view.
 */
package com.talnemex.v3.contract

interface FeedbackPresenter {
    fun onMessage(message: String)
}
