/*
 * Drives the collapsed player bar: it wires its buttons to the supplied callbacks, fades the bar
 * out as a collapse progress grows, and redraws title, artwork, progress and the play/pause icon
 * from each PlayerState. bindState calls bindMetadata first, so the progress bar max is set before
 * its progress. Only Loaded states change the views.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentMetadata
import com.talnemex.smartphone.screens.audioshowPlayer.state.PlayerState
import com.talnemex.utils.TimeFormatter
import com.talnemex.widgets.BaseImageView

class CollapsedControls(
    private val root: View,
    togglePlayPause: () -> Unit,
    stopAudioPlaying: () -> Unit,
    onClick: () -> Unit
) {
    private val stopButton: ImageView = root.findViewById(R.id.stopButton)
    private val playPauseButton: ImageView = root.findViewById(R.id.playPauseButton)
    private val artwork: BaseImageView = root.findViewById(R.id.artworkView)
    private val titleView: TextView = root.findViewById(R.id.titleText)
    private val subtitleView: TextView = root.findViewById(R.id.subtitleText)
    private val progressAndDurationView: TextView = root.findViewById(R.id.progressAndDuration)
    // May be absent from the layout
    private val progressBar = root.findViewById<ProgressBar>(R.id.audioProgressBar)

    init {
        root.setOnClickListener { onClick() }
        stopButton.setOnClickListener { stopAudioPlaying() }
        playPauseButton.setOnClickListener { togglePlayPause() }
    }

    /**
     * Alpha falls linearly from 1 at progress 0 to 0 at progress 0.5 and stays 0 beyond that;
     * progress 0.25 gives alpha 0.5.
     */
    fun setCollapseProgress(progress: Float) {
        root.alpha = if (progress < 0.5f) {
            1f - (progress / 0.5f)
        } else {
            0f
        }
    }

    /**
     * State code 3 hides the bar and zeroes its alpha; any other code only calls
     * setInvisible(false) and leaves alpha as setCollapseProgress last set it.
     */
    fun updatePlaybackState(state: Int) {
        val isPlaying = state == 3
        root.setInvisible(isPlaying)
        if (isPlaying) {
            root.alpha = 0f
        }
    }

    fun bindMetadata(metadata: AudioContentMetadata) {
        titleView.text = metadata.title
        subtitleView.text = metadata.subtitle
        // The max uses the same units as the position that bindState writes later, so the bar
        // fills in proportion to position over duration.
        progressBar?.max = metadata.duration.toInt()
        artwork.setImageSource(metadata.logo)
    }

    fun bindState(state: PlayerState) {
        // Empty states return early and leave the previous content on screen.
        if (state !is PlayerState.Loaded) return
        bindMetadata(state.metadata)
        val isAod = state.extras.type == AudioContentExtras.Type.AOD
        progressBar.setVisible(isAod)
        progressAndDurationView.setVisible(isAod)
        if (isAod) {
            progressBar?.progress = state.playbackState.position.toInt()
            progressBar?.secondaryProgress = state.playbackState.bufferedPosition.toInt()
            // Integer division truncates, so a value of 125999 becomes 125 before it is formatted.
            val duration = state.metadata.duration.toInt() / 1000
            val position = (state.playbackState.position).toInt() / 1000
            val resources = progressAndDurationView.resources
            progressAndDurationView.text = resources.getString(
                R.string.duration_format,
                TimeFormatter.formatDuration(position),
                TimeFormatter.formatDuration(duration)
            )
        }
        // Codes 3 and 6 both show the pause icon; every other code shows the play icon.
        val isStarted = state.playbackState.state == 3 ||
                state.playbackState.state == 6
        playPauseButton.setImageResource(if (isStarted) R.drawable.pause_icon else R.drawable.play_icon)
    }
}
