/*
 * Binds a search suggestion row. A top match shows its logo and summary; placeholders and
 * separators show fixed icons. The part of the title that matches the query is coloured with the
 * accent colour.
 */
package com.talnemex.v3.viewholders

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.widgets.BaseImageView
import java.util.Locale

class SearchResultViewHolder(itemView: View, onItemClick: (SearchSuggestionItem) -> Unit) : ItemViewHolder<SearchSuggestionItem>(itemView, onItemClick) {
    private val imageView: BaseImageView = itemView.findViewById(ResourceIds.icon)
    private val titleView: TextView = itemView.findViewById(ResourceIds.title)
    private val subtitleView: TextView = itemView.findViewById(ResourceIds.subtitle)

    override fun bindItem(item: SearchSuggestionItem) {
        // Only a top match carries a summary and a logo; for every other kind, info is null here
        // and the subtitle is hidden.
        val info = item.info as? SearchSuggestionItem.Info.TopMatch

        titleView.text = highlightMatch(item.title, item.highlighted)
        subtitleView.setTextOrGone(info?.summary)

        // Padding is set on every bind because logos and the smaller icons use different insets.
        val padding = resources.getDimensionPixelOffset(if (info != null) DimenRes.search_logo_padding else DimenRes.search_icon_padding)
        imageView.setPadding(padding, padding, padding, padding)

        if (info != null) {
            imageView.setImageSource(info.logo)
        } else {
            // Other kinds of info fall through to null, which is passed on as the image source.
            val res = when (item.info) {
                SearchSuggestionItem.Info.Placeholder -> DrawableRes.search_placeholder
                SearchSuggestionItem.Info.Separator -> DrawableRes.search_separator
                else -> null
            }

            imageView.setImageSource(res)
        }
    }

    /**
     * Finds the first case-insensitive match and colours it. For the title "Football Live" and the
     * match "live", the index is 9 and characters 9 to 13 are coloured. A blank input or no match
     * returns the title unchanged.
     */
    private fun highlightMatch(title: String?, match: String?): CharSequence? {
        if (title.isNullOrBlank() || match.isNullOrBlank()) return title

        val tLower = title.lowercase(Locale.getDefault())
        val mLower = match.lowercase(Locale.getDefault())

        val index = tLower.indexOf(mLower)

        if (index < 0) return title

        val highlightColor = ContextCompat.getColor(itemView.context, ColorResources.accent)

        return SpannableStringBuilder(title).apply {
            setSpan(ForegroundColorSpan(highlightColor), index, index + match.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
