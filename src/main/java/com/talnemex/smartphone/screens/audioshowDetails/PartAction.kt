/*
 * What a part's action sheet shows: either the set of part actions or a download error message,
 * each with a dismiss callback.
 */
package com.talnemex.smartphone.screens.audioshowDetails

sealed class PartAction {

    /**
     * A null callback means that action is not offered for the part; only dismiss is required.
     */
    data class PartActions(
            val pause: (() -> Unit)?,
            val resume: (() -> Unit)?,
            val download: (() -> Unit)?,
            val playOffline: (() -> Unit)?,
            val playOnline: (() -> Unit)?,
            val delete: (() -> Unit)?,
            val dismiss: () -> Unit
    ) : PartAction()

    data class DownloadError(
            val message: String,
            val dismiss: () -> Unit
    ) : PartAction()
}
