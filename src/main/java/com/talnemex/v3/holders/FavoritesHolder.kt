/*
 * Shows a channel's name and logo with add and remove favorite buttons; the callbacks are wired
 * once at construction and bind only decides which button is visible.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ChannelDetailsInfoItem
import com.talnemex.widgets.BaseImageView

class FavoritesHolder(itemView: View, addToFavorites: () -> Unit, removeFromFavorites: () -> Unit) {
    private val nameView = itemView.findViewById<TextView>(R.id.channelName)
    private val posterView = itemView.findViewById<BaseImageView>(R.id.channelLogo)

    private val addToFavoritesView = itemView.findViewById<ImageView>(R.id.addToFavorites).apply {
        setOnClickListener { addToFavorites() }
    }
    private val removeFromFavoritesView = itemView.findViewById<ImageView>(R.id.removeFromFavorites).apply {
        setOnClickListener { removeFromFavorites() }
    }

    fun bind(info: ChannelDetailsInfoItem, isFavorite: Boolean?) {
        nameView.text = info.name
        posterView.setImageSource(info.logo)

        // A null isFavorite is treated as not a favorite: add shows and remove hides, so exactly
        // one button is visible for any value.
        addToFavoritesView.setVisible(isFavorite == null || !isFavorite)
        removeFromFavoritesView.setVisible(isFavorite == true)
    }
}
