/*
 * Binds a short VOD tile with a poster, catalog and studio logos, a name, a marker and one info
 * line. The class is open and generic over ShortVodItem, so subclasses inherit this binding for
 * their own item types. The info line shows the first genre when the show_vod_genre boolean
 * resource is true, and otherwise shows the release date.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.ShortVodItem
import com.talnemex.v3.items.bind
import com.talnemex.widgets.BaseImageView

open class ShortVodViewHolder<T : ShortVodItem>(
        itemView: View,
        onItemClick: (T) -> Unit
) : ItemViewHolder<T>(itemView, onItemClick) {

    private val title: TextView = itemView.findViewById(R.id.title)
    private val date: TextView = itemView.findViewById(R.id.info)
    private val image: BaseImageView = itemView.findViewById(R.id.image)
    private val logo: BaseImageView = itemView.findViewById(R.id.logo)
    private val thumbnail: BaseImageView = itemView.findViewById(R.id.thumbnail)
    private val markerView: TextView = itemView.findViewById(R.id.marker)

    override fun bindItem(item: T) {
        image.setImageSource(item.poster)
        logo.setImageSource(item.catalogLogo)
        thumbnail.setImageSource(item.studioLogo)
        // The flag is read from resources on every bind, so its value can differ between resource
        // configurations.
        date.text = if (resources.getBoolean(R.bool.show_vod_genre)) {
            item.firstGenre
        } else {
            item.releaseDate?.let {
                DateFormatter.instance.formatNumericDate(it)
            } ?: ""
        }
        title.text = item.name
        item.marker.bind(markerView)
    }

}
