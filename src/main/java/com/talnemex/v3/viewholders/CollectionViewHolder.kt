/*
 * Shows a titled horizontal row of collection items with a banner above it. The constructor wires
 * the "more" button, the snapping horizontal list and the banner click. bindItem fills the title,
 * banner and list on each bind. Both click handlers read the holder's currently bound item when
 * the click happens, so they act on whatever was bound last.
 */
package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.app.TvApplication
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.CollectionBanner
import com.talnemex.v3.items.CollectionWithItemsAndBanner
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import app.android.recycler.disableChangeAnimations
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.talnemex.difflist.ItemKey

class CollectionViewHolder(itemView: View,
                           router: Router,
                           onMoreClick: (ShortCollectionItem) -> Unit) : ItemViewHolder<CollectionWithItemsAndBanner>(itemView) {
    private val list = itemView.findViewById<RecyclerView>(ResourceIds.list)
    private val title = itemView.findViewById<TextView>(ResourceIds.title)
    private val moreButton = itemView.findViewById<Button>(ResourceIds.button_more)

    private val bannerImage = itemView.findViewById<BaseImageView>(ResourceIds.banner_image)
    private val bannerContainer = itemView.findViewById<View>(ResourceIds.layout_banner)
    private val bannerTitle = itemView.findViewById<TextView>(ResourceIds.banner_title)
    private val bannerSubtitle = itemView.findViewById<TextView>(ResourceIds.banner_subtitle)
    private val catchupIcon = itemView.findViewById<ImageView>(ResourceIds.catchup_icon)

    init {
        moreButton.setOnClickListener {
            onMoreClicked(this, onMoreClick)
        }
    }

    /**
     * Property initialisers and init blocks run in declaration order, so this adapter exists
     * before the second init block, but it is attached only in bindItem.
     */
    private val adapter = DiffAdapterUtils.instance.createHorizontalAdapter(router)

    init {
        list.disableChangeAnimations()
        list.isNestedScrollingEnabled = false
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.HORIZONTAL, false)
        // Scrolling settles with an item aligned to the start edge.
        GravitySnapHelper(Gravity.START).attachToRecyclerView(list)

        bannerContainer.setOnClickListener { onBannerClicked(this, router) }
    }

    override fun bindItem(item: CollectionWithItemsAndBanner) {
        title.text = item.name
        // The button appears when the source reports more items or when more than ten are present;
        // for example, 11 items with hasMoreItems false still shows it.
        moreButton.setVisible(item.hasMoreItems || item.items.size > 10)

        val banner = item.banner
        bannerImage.setImageSource(banner.image)
        bannerTitle.text = banner.title
        catchupIcon.setVisible(banner.hasCatchup)
        // The subtitle is null without a source, the bare source without a date, and otherwise
        // "source, day-month time".
        val subtitle = banner.source?.let {
            banner.date?.let { date ->
                "$it, ${DateFormatter.instance.formatDayMonth(date)} ${timeFormat.format(date)}"
            } ?: it
        }
        bannerSubtitle.setTextOrGone(subtitle)

        adapter.setItems(item.items)
        // The adapter is attached only once; assigning it again on every bind would make the list
        // drop its views and reset its position.
        if (list.adapter !== adapter)
            list.adapter = adapter
    }

    companion object {
        /**
         * Built once from the application context and shared by every holder.
         */
        private val timeFormat = DateFormat.getTimeFormat(TvApplication.AppContextWrapper.instance())

        private fun onMoreClicked(v3CollectionViewHolder: CollectionViewHolder,
                                  onMoreClick: (ShortCollectionItem) -> Unit) {
            // Does nothing when no item is bound or the item has no collection.
            v3CollectionViewHolder.item?.collection?.also {
                onMoreClick(it)
            }
        }

        private fun onBannerClicked(v3CollectionViewHolder: CollectionViewHolder,
                                    router: Router) {
            // Only the two banner kinds listed below navigate; a banner without an item ignores
            // the click.
            v3CollectionViewHolder.item?.banner?.item?.also {
                when (it) {
                    is CollectionBanner.BannerItem.Highlight -> {
                        router.showHighlight(it.item)
                    }
                    is CollectionBanner.BannerItem.Match -> {
                        router.showContentDetails(it.item.contentIdentity, ItemKey.of(it.item))
                    }
                }
            }
        }
    }
}
