/*
 * Shows one series on the player details screen: a title, a header with votes and a download
 * button, a footer with trailers, purchase options, and season tabs over a pager whose pages each
 * hold a grid of episodes. Each call to bind feeds these holders and rebuilds the season pages. It
 * stores the series in currentDetails, which the download callback reads when clicked. The pager
 * and tabs move to the selected episode's season only when the series id differs from the one last
 * applied, so rebinding the same series keeps the page the user chose.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.series.DownloadsEpisode
import com.talnemex.smartphone.screens.downloads.series.DownloadsSeason
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ItemPagerAdapter
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.viewholders.EpisodeDownloadViewHolder
import com.talnemex.widgets.ViewPagerTv6

class PlayerSeriesDetailsHolder(
    rootView: View,
    onEpisodeClick: (ShortEpisodeItem) -> Unit,
    onTrailerClick: (TrailerItem) -> Unit,
    onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit,
    private val allowRating: Boolean
) {
    private val seasonsTabs = rootView.findViewById<TabLayout>(R.id.tabs)
    private val seasonsPager = rootView.findViewById<ViewPagerTv6>(R.id.pager)
    private val titleHolder = VodInfoHolder(rootView.findViewById(R.id.titleContainer))
    private val headerHolder = VodDetailsHeaderHolder(
        itemView = rootView.findViewById(R.id.header),
        voteUp = voteUp,
        voteDown = voteDown,
        onDownloadClick = { downloadState ->
            if (downloadState.downloadInfo == null && downloadState.available) {
                currentDetails?.item?.let { onDownloadSeriesClick(it) }
            }
        }
    )
    private val purchaseHolder = PurchaseOptionsHolder(
        rootView.findViewById(R.id.purchase),
        goToProducts,
        goToRents,
        goToPurchases,
        goToSeasonsPurchaseOptions,
        rootView.findViewById(R.id.product_list),
        onProductClick,
        onProductPriceClick,
        onRentClick
    )
    private val footerHolder = SeriesDetailsFooterHolder(
        itemView = rootView.findViewById(R.id.footer),
        onTrailerClick = onTrailerClick
    )

    /**
     * Each page is one SeasonWithSelection. The tab title comes from the season number.
     */
    private val pagerAdapter = ItemPagerAdapter(
        layoutId = R.layout.item_season_with_episodes,
        getTitle = { rootView.context.getString(R.string.season_number, it.number.toString()) },
        createViewHolder = { view, position ->
            SeasonViewHolder(view, position, onEpisodeClick)
        }
    )

    private var currentDetails: PlayerContent.Series? = null
    /**
     * Id of the series whose season selection was last applied. Null makes the next non-null bind
     * apply the selection again.
     */
    private var selectedSeriesId: String? = null

    init {
        // Tabs take their titles from the adapter's getTitle, e.g. "season_number" formatted
        // with 3 for season 3.
        seasonsTabs.setupWithViewPager(seasonsPager)
        seasonsPager.adapter = pagerAdapter
    }

    fun bind(state: PlayerContent.Series?, watchAvailabilityState: WatchAvailabilityState) {
        // This is set before the null check so the download callback also sees a cleared state.
        currentDetails = state
        if (state == null) {
            // Only the season pages are cleared here. The title, header, footer and purchase
            // holders keep their last content.
            pagerAdapter.setItems(emptyList())
            selectedSeriesId = null
        } else {
            titleHolder.bind(state.item.vodInfo)
            headerHolder.bind(
                info = state.item.vodInfo,
                showVotes = allowRating,
                item = state.item.voteItem,
                downloadState = DownloadState(available = state.item.isAvailable),
                watchAvailabilityState = watchAvailabilityState
            )
            footerHolder.updateItem(
                item = state.item.vodInfo,
                accessTimeInfo = (watchAvailabilityState as? WatchAvailabilityState.ActivePlaybackState)?.purchaseMessage
                    ?: PurchaseMessage.Absent
            )
            // Any state that is not WithPurchases passes null, which the purchase holder
            // receives in place of options.
            purchaseHolder.bindOptions(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
            // Episodes go through DownloadsSeason.create, and each one is flagged when its id
            // equals selectedEpisodeId. For example, with selectedEpisodeId "e5" in season 2, only
            // that episode in that page is flagged.
            val seasons = state.item.seasons.map { season ->
                SeasonWithSelection(
                    number = season.number,
                    episodes = DownloadsSeason.create(season).episodes.map { episode ->
                        SelectableItem(episode, episode.id == state.item.selectedEpisodeId)
                    }
                )
            }
            pagerAdapter.setItems(seasons)
            if (selectedSeriesId != state.item.id) { // Selection is applied only when another series is shown
                // This finds the first season that holds a flagged episode, or 0 if none does. For
                // example, if the selected episode is in the third season, the index is 2.
                val selectedSeasonIndex = seasons.withIndex().find { (_, season) ->
                    season.episodes.any { it.selected }
                }?.index ?: 0
                // The adapter and tabs are reattached, then setCurrentItem with false jumps
                // straight to the page without a scroll animation. The id is recorded afterwards,
                // so later binds of this series skip this block.
                seasonsPager.adapter = pagerAdapter
                seasonsTabs.setupWithViewPager(seasonsPager)
                seasonsPager.setCurrentItem(selectedSeasonIndex, false)
                selectedSeriesId = state.item.id
            }
            // Only the tab strip is hidden; the pager still shows the pages.
            seasonsTabs.setVisible(state.item.isSeasonsVisible)
        }
    }

    /**
     * One pager page, showing a season's episodes through a DiffAdapter of SelectableItem. Each
     * episode is drawn by EpisodeDownloadViewHolder, which receives the episode click callback.
     */
    private class SeasonViewHolder(
        itemView: View,
        position: Int,
        onEpisodeClick: (ShortEpisodeItem) -> Unit
    ) : ItemPagerAdapter.ViewHolder<SeasonWithSelection>(itemView, position) {
        private val episodesList = itemView.findViewById<RecyclerView>(R.id.list)
        private val episodesAdapter = DiffAdapter.create {
            register(
                SelectableItem::class.java,
                R.layout.item_episode_download,
                maxRecycledViewsCount,
                false,
                { view -> EpisodeDownloadViewHolder(view, onEpisodeClick) },
                null
            )
        }

        init {
            // Episodes are laid out in two columns.
            episodesList.layoutManager = GridLayoutManager(itemView.context, 2)
            episodesList.adapter = episodesAdapter
            episodesList.isNestedScrollingEnabled = true
            episodesList.disableChangeAnimations()
        }

        override fun bind(item: SeasonWithSelection) {
            // The selected flag travels inside each SelectableItem, so the view holder can mark
            // the current episode.
            episodesAdapter.setItems(item.episodes)
        }
    }

    /**
     * number is used only for the tab title; episodes fill the page grid.
     */
    private data class SeasonWithSelection(val number: Int, val episodes: List<SelectableItem<DownloadsEpisode>>)
}
