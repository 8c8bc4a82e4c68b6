package com.talnemex.widgets

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.google.android.material.tabs.TabLayout
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.ColorResources

/**
 * TabLayout [TabLayout.OnTabSelectedListener] which styles the lines in the tab title.
 * The selected title is left as is; for not selected titles the part from the line break on is colored.
 * Note: use it only for two line title, and use line feed as line separator.
 */
class DailyEventsOnTabSelectedListener(private val onSelected: (Int) -> Unit = {}) : TabLayout.OnTabSelectedListener {
    private fun styleTab(tab: TabLayout.Tab, isSelected: Boolean) {
        tab.text?.let {
            // toString drops earlier spans, so a reselected tab goes back to a plain title.
            tab.text = formatTitle(it.toString(), isSelected)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        styleTab(tab, false)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The callback runs before the tab is restyled.
        onSelected.invoke(tab.position)
        styleTab(tab, true)
    }

    companion object TabTitleHelper {
        fun formatTitle(title: String, isSelected: Boolean): CharSequence {
            if (isSelected) return title
            val newLineIndex = title.indexOf('\n')
            if (newLineIndex == -1) return title
            val resultString = SpannableStringBuilder(title)
            // Colors from the first line feed to the end, so later line feeds are not handled on
            // their own.
            resultString.setSpan(ForegroundColorSpan(TvApplication.getInstance().resources.getColor(ColorResources.tabSubtitle)), newLineIndex, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return resultString
        }
    }
}
