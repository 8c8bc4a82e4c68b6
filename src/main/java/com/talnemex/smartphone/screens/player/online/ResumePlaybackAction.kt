/*
 * A stateless view action that only resumes playback on the given view.
 */
package com.talnemex.smartphone.screens.player.online

internal object ResumePlaybackAction : (OnlinePlayerView) -> Unit {
    override fun invoke(view: OnlinePlayerView) {
        view.resumePlayback()
    }
}
