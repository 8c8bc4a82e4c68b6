/*
 * Shows a progress fraction read from ControlsState by getValue as a two-layer ProgressBar plus a
 * text label that moves up and down with the bar's fill level. bind converts the fraction into bar
 * units and decides which layer carries the value. It hides the container and the label whenever
 * getValue yields null.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.player.state.ControlsState

/**
 * Holder for showing progress of some operation in scope of player.
 * It allows to display progress bar and progress text label translated in relation to current progress
 */
class PlayerProgressHolder(
    private val container: View,
    private val progressBar: ProgressBar,
    private val percentView: TextView,
    private val getValue: (ControlsState) -> Float?
) {
    /**
     * Turns a bar position into a vertical offset so the label follows the fill: the midpoint
     * gives 0 and higher positions move it up. With max 100, height 200 and position 75, diff is
     * 25 and the result is -50.
     */
    private fun calculateTranslationY(position: Int): Float {
        val diff = position - progressBar.max / 2
        return -(progressBar.height.toFloat() * diff / progressBar.max)
    }

    private fun updateProgress(secondaryProgress: Int, progress: Int, progressForText: Int) {
        progressBar.secondaryProgress = secondaryProgress
        progressBar.progress = progress
        val position = if (progress != 0) progress else secondaryProgress
        percentView.text =
            String.format(progressBar.resources.getString(StringIds.percent), progressForText)
        percentView.translationY = calculateTranslationY(position)
    }

    fun bind(state: ControlsState) {
        val progress = getValue(state)
        progress?.let {
            val progressInPercent = (progress * progressBar.max).toInt()
            // Values up to max, or above 200, go on the secondary layer alone. Values in between
            // fill the secondary layer and wrap into the primary layer: with max 100, a value of
            // 150 gives secondary 100, progress 50 and text 150.
            if (progressInPercent <= progressBar.max || progressInPercent > 200) {
                updateProgress(progressInPercent, 0, progressInPercent)
            } else {
                updateProgress(
                    progressBar.max,
                    (progressInPercent - 1) % progressBar.max + 1,
                    progressInPercent
                )
            }
        }
        container.setVisible(progress != null)
        percentView.setVisible(progress != null)
    }

    companion object {
    }
}
