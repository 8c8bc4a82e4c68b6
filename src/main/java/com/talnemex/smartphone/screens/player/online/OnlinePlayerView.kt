package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.v3.contract.ContentContract
import com.talnemex.v3.navigation.Router
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState

/**
 * The view that screen actions run against; each action receives it as its only argument.
 */
interface OnlinePlayerView {
    val navigation: Router
    val contract: ContentContract

    fun resetView()
    fun setPlayerState(state: OnlinePlayerScreenState)
    fun observeDownloadQuality(observer: (DownloadQuality) -> Unit)

    fun showToast(text: String, duration: Int)
    fun showMessage(message: String)
    fun resumePlayback()
    fun showDownloadStarted()
    /** Asks for the download quality; onSelected runs once one is stored. */
    fun showDownloadQualityDialog(onSelected: () -> Unit)
    /** Shows the video over other apps, once the user allows the overlay. */
    fun checkOverlayPermission()
}
