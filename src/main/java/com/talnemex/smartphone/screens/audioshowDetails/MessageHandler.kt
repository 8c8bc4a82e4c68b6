package com.talnemex.smartphone.screens.audioshowDetails

/**
 * Receives the view's request to delete a downloaded part.
 */
interface MessageHandler {
    fun deleteDownloadedPart(id: String)
}
