/*
 * A stateless view action that resumes playback on the given view.
 */
package com.talnemex.smartphone.screens.player.online

internal object ResumeMovieDownloadAction : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        view.resumePlayback()
    }
}
