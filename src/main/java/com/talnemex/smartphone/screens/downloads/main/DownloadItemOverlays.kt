package com.talnemex.smartphone.screens.downloads.main

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R

/**
 * Overlays shared by the download rows. A null mark means the list is not in selection mode.
 */
object DownloadItemOverlays {
    /**
     * Set or hide a highlight color for item overlay.
     * If [highlighted] is true will set a colored background otherwise
     * will make the background transparent.
     */
    fun tintOverlay(highlighted: Boolean, overlay: View) {
        val color =
            if (highlighted) R.color.selection_overlay
            else android.R.color.transparent

        overlay.setBackgroundColor(
            ContextCompat.getColor(
                overlay.context,
                color
            )
        )
    }

    /**
     * Should be called to update the delete icon based on the item state.
     * If [marked] is true will show the marked icon otherwise the unmarked one.
     * If [marked] is null the icon should not be visible.
     */
    fun bindDeleteMark(
        marked: Boolean?,
        deleteMark: ImageView
    ) {
        // Null hides the mark. False is still shown, as unchecked, while selecting.
        val visible = marked != null
        deleteMark.setVisible(visible)
        if (visible) {
            deleteMark.setImageResource(
                if (marked == true) {
                    R.drawable.ic_checked
                } else {
                    R.drawable.ic_unchecked
                }
            )
        }
    }

    /**
     * Should be called to update the preview filter based on the item selection state.
     * If [marked] is not null should set a color filter to it.
     * If [marked] is null the filter should be cleared.
     */
    fun bindPreviewFilter(marked: Boolean?, preview: ImageView) {
        // Every row gets the filter while in selection mode, marked or not. The filter is cleared
        // when the mode ends.
        if (marked != null) {
            // SRC_OVER draws the selection colour over the image.
            preview.setColorFilter(
                ContextCompat.getColor(preview.context, R.color.selection_overlay),
                PorterDuff.Mode.SRC_OVER
            )
        } else {
            preview.clearColorFilter()
        }
    }
}
