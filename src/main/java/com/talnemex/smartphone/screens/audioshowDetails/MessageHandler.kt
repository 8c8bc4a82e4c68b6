package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Receives a plain message string to display.
 */
interface MessageHandler {
    fun showMessage(message: String)
}
