/*
 * The audio show downloads screen's UI implements this contract: it exposes a router, renders a
 * state, and shows dialogs for unavailable, expired or permission-denied items.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.v3.navigation.Router

interface AudioShowScreen {
    val router: Router
    fun showState(state: AudioShowState)
    fun showUnavailableForUser(item: DownloadItem.AudioShowPartItem)
    fun showExpiredDialogFor(item: DownloadItem)
    fun showPermissionDeniedDialog()
}
