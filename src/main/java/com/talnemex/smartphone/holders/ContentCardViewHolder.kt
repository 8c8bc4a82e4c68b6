/*
 * Binds a radio station into a content card, showing its logo, name and a subtitle, and always
 * hiding the card's marker.
 */
package com.talnemex.smartphone.holders

import android.view.View
import android.widget.TextView
import app.radio.model.RadioStation
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView

class ContentCardViewHolder(
    itemView: View,
    onClick: ((RadioStation) -> Unit)?
) : ItemViewHolder<RadioStation>(itemView, onClick) {
    private val image = itemView.findViewById<BaseImageView>(ResourceIds.poster)
    private val name = itemView.findViewById<TextView>(ResourceIds.name)
    private val markerView = itemView.findViewById<AutoResizeTextView>(ResourceIds.marker)
    private val subtitle = itemView.findViewById<TextView>(ResourceIds.subtitle)

    override fun bindItem(item: RadioStation) {
        image.setImageSource(item.logo)
        name.text = item.name
        // Genres are joined with the default comma separator; when that text is blank, as with no
        // genres, the description is shown instead, e.g. genres [] falls back to the description.
        subtitle.text = (item.genres.joinToString().takeIf { it.isNotBlank() }
            ?: item.description)
        markerView.setVisible(false)
    }
}
