package com.talnemex.smartphone.features.itemslist

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.chunks.ItemsListState
import app.android.recycler.addOnEndReachedListener
import app.android.recycler.addOnScrolledListener
import app.ui.decoration.GridSpacingDecoration
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.DimenRes
import com.talnemex.smartphone.features.filters.chips.ChipsListItem
import com.talnemex.smartphone.features.filters.chips.CollectionFilterChipsViewHolder
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.items.ItemTypeF
import com.talnemex.v3.items.Placeholder
import com.talnemex.v3.items.PlaceholderItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.CarouselViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder

/**
 * Holder for common configuration and state binding for items list that is based on [DiffAdapter]
 * Offers api for handling offline state, scroll events and near end of list event
 * Creates default adapter if user did not provide its own
 * @param list - view which shows items from adapter
 * @param loadingIndicator - view which is used as loading indicator
 * @param offlineLabel - view which is used to show offline label
 * @param router - router instance that is used by factories for navigation purposes
 * @param emptyView - optional view which is shown when there are no items and nothing is loading
 * @param adapterProvider - function to create own [DiffAdapter] instance (or `null` to use the default one)
 * @param alsoRegister - function to register used item factories is called only if adapter is not provided in [adapterProvider]
 * @param applyToDiffAdapter - optional configuration which is applied to the used adapter
 * @param onScroll - function that is called on scroll with first and last visible items
 * @param onScrollNearToEnd - function that is called when scrolling near end of items list
 * @param predefinedCollections - function to provide collections that should be added before actual items
 */
class ItemsListHolder(
    private val list: RecyclerView,
    private val loadingIndicator: View,
    private val offlineLabel: View,
    private val router: Router,
    private val emptyView: View? = null,
    private val adapterProvider: (() -> DiffAdapter)? = null,
    private val alsoRegister: (DiffAdapterFactory.Builder<Unit>) -> Unit = {},
    private val applyToDiffAdapter: (DiffAdapter) -> Unit = {},
    private val onScroll: (firstVisiblePosition: Int, lastVisiblePosition: Int) -> Unit,
    private val onScrollNearToEnd: () -> Unit,
    private val predefinedCollections: () -> List<Any> = { emptyList() }
) {
    // An adapter from adapterProvider wins, and alsoRegister is then never called;
    // applyToDiffAdapter runs on whichever adapter ends up being used.
    private val diffAdapter: DiffAdapter = (adapterProvider?.invoke()
        ?: DiffAdapterUtils.createVerticalGridAdapter(router, alsoRegister)).also(
        applyToDiffAdapter
    )

    // Starts with one column; bindState later passes a column count chosen from the first counted
    // item.
    private val layoutManager = GridLayoutManager(list.context, 1)

    init {
        list.disableChangeAnimations()
        list.layoutManager = layoutManager
        layoutManager.setInitialPrefetchItemCount(4)
        // onScroll gets these two values as its first and last visible positions.
        list.addOnScrolledListener {
            onScroll(
                layoutManager.findFirstVisibleItemPosition(),
                layoutManager.findLastVisibleItemPosition()
            )
        }
        GridSpacingDecoration.addTo(
            list,
            list.context.resources.getDimensionPixelSize(DimenRes.listItemSpacing),
            setOf(
                CarouselViewHolder::class,
                CollectionFilterChipsViewHolder::class,
                SegmentViewHolder::class
            )
        )
        // onScrollNearToEnd may fire again on later scrolls, so the callback should tolerate
        // repeated calls.
        list.addOnEndReachedListener { onScrollNearToEnd() }
    }

    private fun List<Any>.containsOnlyPlaceholders() = all { it is PlaceholderItem }

    fun bindState(mayOfflineState: MayOfflineState<out ItemsListState<out Any>>) {
        mayOfflineState.state.items.let { items ->
            if (items.isNotEmpty()) {
                // Chip rows and banner lists are skipped so they never decide the column count; if
                // only those are present, firstItem is null and one column is used.
                val firstItem =
                    items.firstOrNull { it::class !in skippedItemTypes }
                layoutManager.setSpanCount(
                    when {
                        // A segment or an ItemTypeF first item gets a single full-width column,
                        // e.g. [ChipsListItem, SegmentItem, ...] gives 1.
                        firstItem == null || firstItem is SegmentItem || firstItem::class in fullWidthItemTypes -> 1
                        firstItem::class in posterItemTypes -> list.context.resources.getInteger(
                            Colors.posterColumns
                        )
                        else -> list.context.resources.getInteger(Colors.defaultColumns)
                    }
                )
            }
            val isLoading = mayOfflineState.state.isLoading
            val isOffline = mayOfflineState.isOffline
            // all() on an empty list is true, so no items at all counts the same as placeholders
            // only.
            val showPlaceholders = items.containsOnlyPlaceholders()
            loadingIndicator.setVisible(
                isLoading
                        && showPlaceholders
                        && !isOffline
            )
            offlineLabel.setVisible(
                isOffline
                        && showPlaceholders
            )
            // This reduces to: not offline, not loading, and the list is empty or holds only
            // placeholders.
            emptyView?.setVisible(!(isOffline || (isLoading && showPlaceholders) || !showPlaceholders))
            diffAdapter.setItems(
                predefinedCollections() + if (isLoading && !showPlaceholders) items + Placeholder else items
            )
            // The adapter is attached on the first bind only; the check avoids reassigning the
            // same adapter on every state.
            if (list.adapter != diffAdapter) {
                list.adapter = diffAdapter
            }
        }
    }

    companion object {
        /**
         * Types ignored when choosing the column count.
         */
        private val skippedItemTypes = setOf(
            ChipsListItem::class,
            BannersList::class
        )
        private val fullWidthItemTypes = setOf(ItemTypeF::class)
        private val posterItemTypes = setOf(
            ShortSeriesPosterItem::class,
            ShortMoviePosterItem::class
        )
    }
}
