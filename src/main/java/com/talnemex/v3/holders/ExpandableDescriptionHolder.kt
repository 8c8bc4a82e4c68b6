/*
 * Shows an HTML description either as a short text capped by its max lines with an expand button,
 * or as full text with a collapse button. bind puts the same spanned text into both views and
 * recomputes visibility, and the buttons flip isExpanded and recompute. When collapsible is false,
 * the full text is always shown and neither button appears.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.android.html.htmlToLinkedSpannable
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelDetailsInfoItem

class ExpandableDescriptionHolder(itemView: View, private val collapsible: Boolean = true) {
    /**
     * Set by the buttons, but updateVisibility overwrites it whenever the text is not truncated;
     * bind does not reset it, so a truncated new text keeps the previous expanded or collapsed
     * state.
     */
    private var isExpanded = false
    private val fullDescriptionView = itemView.findViewById<TextView>(R.id.fullDescription)
    private val shortDescriptionView = itemView.findViewById<TextView>(R.id.shortDescription)
    private val expandButton = itemView.findViewById<Button>(R.id.expandButton)
    private val collapseButton = itemView.findViewById<Button>(R.id.collapseButton)

    init {
        expandButton.setOnClickListener {
            isExpanded = true
            updateDescriptionState()
        }
        // LinkMovementMethod lets the link spans built by htmlToLinkedSpannable react to taps.
        fullDescriptionView?.movementMethod = LinkMovementMethod.getInstance()
        shortDescriptionView?.movementMethod = LinkMovementMethod.getInstance()
        collapseButton.setOnClickListener {
            isExpanded = false
            updateDescriptionState()
        }
    }

    // The line count is only known once the short description has been laid out.
    private fun updateDescriptionState() =
        if (shortDescriptionView.layout == null)
            shortDescriptionView.post { updateVisibility() }
        else
            updateVisibility()

    private fun updateVisibility() {
        val isTruncated = collapsible && shortDescriptionView.lineCount > TextViewCompat.getMaxLines(shortDescriptionView)
        // Without truncation there is nothing to toggle: show the full text unless collapsing is enabled.
        if (!isTruncated) {
            isExpanded = !collapsible
        }
        fullDescriptionView.setVisible(isExpanded)
        // An empty description hides the short view so it takes no space.
        shortDescriptionView.setVisible(!isExpanded && shortDescriptionView.text.isNotEmpty())
        expandButton.setVisible(isTruncated && !isExpanded)
        collapseButton.setVisible(isTruncated && isExpanded)
    }

    fun bind(item: ChannelDetailsInfoItem) {
        fullDescriptionView.text = item.descriptionHtml.htmlToLinkedSpannable()
        shortDescriptionView.text = item.descriptionHtml.htmlToLinkedSpannable()
        updateDescriptionState()
    }

}
