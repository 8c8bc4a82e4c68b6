/*
 * Builds carousel view holders for news items. Each created view is given its grid width, then
 * wrapped in a holder that fills in the image, title and published date on each bind and opens the
 * article's details through the router on a tap.
 */
package com.talnemex.utils

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView

/** A news card in a carousel: image, title and date; a tap opens the article. */
class NewsItemBinder(private val router: Router) : (Unit, View) -> ItemViewHolder<NewsItem> {

    override fun invoke(p1: Unit, p2: View): ItemViewHolder<NewsItem> {
        DiffAdapterUtils.applyGridItemWidth(p2, R.integer.content_carousel_item_columns)
        // The tap hands over the news identity built from the item's id, together with the item;
        // the list of views is ignored.
        return NewsViewHolder(p2) { item, _ -> router.showContentDetails(ContentIdentity.news(item.id), item) }
    }

    private class NewsViewHolder(view: View, onClick: (NewsItem, List<View>) -> Unit) : ItemViewHolder<NewsItem>(view, onClick) {
        private val image = view.findViewById<BaseImageView>(ResourceIds.poster)
        private val name = view.findViewById<TextView>(ResourceIds.name)
        private val subtitle = view.findViewById<TextView>(ResourceIds.subtitle)

        override fun bindItem(item: NewsItem) {
            image.setImageSource(item.image)
            name.text = item.title
            // With no publishedAt the subtitle is set to null, so it shows empty.
            subtitle.text = item.publishedAt?.let { DateFormatter.formatDayMonth(it) }
            // The marker is hidden on every bind, so a reused view never shows it.
            itemView.findViewById<View>(ResourceIds.marker).setVisible(false)
        }
    }
}
