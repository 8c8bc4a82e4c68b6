/*
 * States passed to showState: Loading carries no data, while Content carries the loaded show, its
 * availability, part, download and vote callbacks, the current part action sheet if any, the
 * download-all flag and an optional label.
 */
package com.talnemex.smartphone.screens.audioshowDetails

sealed class ScreenState {
    object Loading : ScreenState()

    class Content(
            val item: AudioshowDetails,
            val availability: Availability,
            val onPartPlayClick: (AudioshowDetails.Part) -> Unit,
            val onPartDownloadClick: (AudioshowDetails.Part) -> Unit,
            val onPartClick: (AudioshowDetails.Part) -> Unit,
            val onPartPauseClick: (AudioshowDetails.Part) -> Unit,
            val onDownloadAllClick: () -> Unit,
            val onVoteUp: () -> Unit,
            val onVoteDown: () -> Unit,
            val actions: PartAction?,
            val canDownloadAll: Boolean,
            val label: String?
    ) : ScreenState()
}
