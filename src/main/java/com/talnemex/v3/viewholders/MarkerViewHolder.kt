/*
 * Shows a ShortAudioshowItem as a card with a cover image, a catalog logo, a name, a description
 * and a marker label. Views are found once at construction, and bindItem overwrites all five on
 * each call.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.bind
import com.talnemex.v3.items.ShortAudioshowItem
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView

/**
 * onItemClick may be null and is passed unchanged to the base holder.
 */
class MarkerViewHolder(
    itemView: View,
    onItemClick: ((ShortAudioshowItem) -> Unit)?
) : ItemViewHolder<ShortAudioshowItem>(itemView, onItemClick) {
    private val image: BaseImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val markerView: AutoResizeTextView = itemView.findViewById(R.id.marker)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val logo: BaseImageView = itemView.findViewById(R.id.catalog_logo_icon)

    override fun bindItem(item: ShortAudioshowItem) {
        // The cover and the catalog logo go through the same image-source call, each into its own
        // view.
        image.setImageSource(item.cover)
        logo.setImageSource(item.catalogLogo)
        title.text = item.name
        description.text = item.description

        // Marker presentation is delegated entirely to Marker.bind; markerView is not touched
        // elsewhere here.
        item.marker.bind(markerView)
    }
}
