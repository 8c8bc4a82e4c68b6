/*
 * Adds an optional favorite icon to the short VOD row; the icon is looked up as nullable, so
 * layouts without it still bind, and it shows only for favorite items.
 */
package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortMovieItem
import com.talnemex.widgets.BaseImageView

class ShortMovieViewHolder<T : ShortMovieItem>(itemView: View, onItemClick: (T) -> Unit) : ShortVodViewHolder<T>(itemView, onItemClick) {
    private val favoriteIcon: BaseImageView? = itemView.findViewById(R.id.favorite)

    override fun bindItem(item: T) {
        super.bindItem(item)
        favoriteIcon?.visibility = if (item.isFavorite) View.VISIBLE else View.GONE
    }
}
