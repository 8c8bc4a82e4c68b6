/*
 * Drives a pair of up and down vote icons from an optional VoteItem. bind sets whether both icons
 * are visible and, only when they are visible, applyVote picks the selected state for each icon,
 * which swaps its drawable and tint together.
 */
package com.talnemex.v3.holders

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.VoteItem

class VoteButtonsHolder(
    private val voteUpView: ImageView,
    private val voteDownView: ImageView
) {

    /**
     * The tint goes through ImageViewCompat, and its colour is looked up from resources on every
     * call, selected or normal.
     */
    private fun applyTint(view: ImageView, selected: Boolean) {
        ImageViewCompat.setImageTintList(
            view,
            ColorStateList.valueOf(view.resources.getColor(if (selected) R.color.colorSelected else R.color.colorNormal))
        )
    }

    private fun updateDownView(selected: Boolean) {
        voteDownView.setImageResource(if (selected) R.drawable.voteDownActive else R.drawable.voteDownInactive)
        applyTint(voteDownView, selected)
    }

    private fun updateUpView(selected: Boolean) {
        voteUpView.setImageResource(if (selected) R.drawable.voteUpActive else R.drawable.voteUpInactive)
        applyTint(voteUpView, selected)
    }

    /**
     * UP and DOWN each mark exactly one icon as active and the other inactive. Null, or any other
     * value, clears both icons, so a missing vote shows two inactive buttons.
     */
    private fun applyVote(item: VoteItem?) {
        when (item) {
            VoteItem.UP -> {
                updateUpView(true)
                updateDownView(false)
            }
            VoteItem.DOWN -> {
                updateUpView(false)
                updateDownView(true)
            }
            else -> {
                updateUpView(false)
                updateDownView(false)
            }
        }
    }

    /**
     * When visible is false, the icons are hidden but their images and tints are left as the last
     * visible bind set them. They are only refreshed the next time bind is called with visible
     * true.
     */
    fun bind(visible: Boolean, item: VoteItem?) {
        voteUpView.setVisible(visible)
        voteDownView.setVisible(visible)
        if (visible)
            applyVote(item)
    }
}
