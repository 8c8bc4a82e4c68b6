/*
 * Shows one collection as a grid page: each view model state is turned into a list of banners,
 * filter chips, collection entries and an optional placeholder, then handed to an items list
 * holder. Chip taps go through onFilterClick to the view model. Options events from the view model
 * open a filter dialog, and its choices come back through applyOptions. The view lookups in
 * onActivityCreated need the view to already exist, and the subpage flag from the arguments
 * decides whether the base page title is loaded.
 */
package com.talnemex.smartphone.screens.singleCollection

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.items.chunks.ItemsListState
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.difflist.register
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.features.filters.items.FilterSelection
import com.talnemex.fragment.BasePageFragment
import com.talnemex.mvvm.fields.FieldObserver
import com.talnemex.smartphone.R
import com.talnemex.smartphone.databinding.PageBinding
import com.talnemex.smartphone.features.filters.chips.ChipsListItem
import com.talnemex.smartphone.features.filters.chips.CollectionFilterChipsViewHolder
import com.talnemex.smartphone.features.filters.chips.ChipItem
import com.talnemex.smartphone.features.itemslist.ItemsListHolder
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.Log
import com.talnemex.v3.holders.FilterDialogHolder
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.BannersList
import com.talnemex.v3.items.PlaceholderItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.CarouselViewHolder
import com.talnemex.v3.viewmodel.SingleCollectionViewModel

class SingleCollectionPageFragment :
    BasePageFragment<PageBinding, SingleCollectionViewModel>(
        R.layout.single_collection_page,
        SingleCollectionViewModel::class.java
    ) {
    /**
     * Set in onActivityCreated, and both onConfigurationChanged and FilterGroupObserver read it,
     * so they rely on that setup having already run.
     */
    private lateinit var filterDialogHolder: FilterDialogHolder
    private lateinit var router: Router
    /**
     * Stays null until onActivityCreated, and renderState does nothing while it is null.
     */
    private var itemsListHolder: ItemsListHolder? = null
    private var isNavigationSubpage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the arguments or the key are missing, the flag is false.
        isNavigationSubpage =
            arguments?.getBoolean("is_navigation_subpage") ?: false
        super.onCreate(savedInstanceState)
    }

    /**
     * Items are ordered as banners, chips, collection entries, then the placeholder, and
     * listOfNotNull drops each absent part. For example, empty banners, null filters and two
     * collection entries while not loading give just those two entries.
     */
    private fun renderState(state: SingleCollectionViewModel.State) {
        itemsListHolder?.bindState(
            MayOfflineState(
                isOffline = state.isOffline,
                state = ItemsListState(
                    listOfNotNull(
                        state.banners?.takeIf { it.isNotEmpty() }?.let { BannersList("banners_id", items = it) },
                        state.filters?.takeIf { it.isNotEmpty() }
                            ?.let { ChipsListItem.fromFilters(FilterSelection(filters = it)) },
                        *state.collection.toTypedArray(),
                        // The placeholder is shown only for an empty collection that is neither loading nor offline
                        PlaceholderItem().takeIf {
                            state.collection.isEmpty()
                                    && !state.isLoading
                                    && !state.isOffline
                        }),
                    isLoading = state.isLoading
                )

            )
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity as AppCompatActivity

        // This guard keeps the same dialog holder across repeated calls on one instance, while
        // router and itemsListHolder are rebuilt every time.
        if (!::filterDialogHolder.isInitialized) {
            filterDialogHolder = FilterDialogHolder(activity, activity) { filter, newOptions ->
                data.applyOptions(filter, newOptions)
            }
        }

        router = RouterImpl(activity)
        itemsListHolder = ItemsListHolder(
            list = view!!.findViewById(R.id.grid),
            loadingIndicator = view!!.findViewById(R.id.loadingIndicator),
            offlineLabel = view!!.findViewById(R.id.offlineLabel),
            router = router,
            adapterProvider = {
                DiffAdapterUtils.createVerticalGridAdapter(router) {
                    // Each registration ties an item class to its layout and view holder factory
                    // inside the grid adapter.
                    register(
                        BannersList::class.java,
                        R.layout.banners_item,
                        dependencies,
                        true,
                        { view ->
                            CarouselViewHolder(view, router)
                        },
                        null
                    )
                    register(
                        ChipsListItem::class.java,
                        R.layout.chips_item,
                        dependencies,
                        true,
                        { view ->
                            CollectionFilterChipsViewHolder(view, ::onFilterClick)
                        },
                        null
                    )
                    register(
                        PlaceholderItem::class.java,
                        R.layout.placeholder_item,
                        dependencies,
                        true,
                        { view ->
                            DefaultViewHolder(view)
                        },
                        null
                    )
                }
            },
            onScroll = data::collectionScroll,
            onScrollNearToEnd = data::loadMoreIfNeeded
        )

        // The name may be null when the view model has no collection.
        setTitle(data.collection?.name)

        // Observing with viewLifecycleOwner ties these subscriptions to the view, so a rebuilt
        // view subscribes again.
        data.state.observe(viewLifecycleOwner, ::renderState)

        data.optionsEvent.observe(
            viewLifecycleOwner,
            FilterGroupObserver(data, this)
        )
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        // Pushes the dialog's current selection again after a configuration change.
        filterDialogHolder.submitSelection()
    }

    private fun onFilterClick(filterChip: ChipItem) {
        // If filters is null or no filter has the chip's id, CollectionFilter.Clean is used
        // instead.
        val filter =
            data.state.value.filters?.find { it.id == filterChip.id } ?: CollectionFilter.Clean
        // The empty list is passed as the option list for the chosen filter.
        data.onFilterChanged(filter, emptyList())
    }

    fun isSubpage(): Boolean {
        return isNavigationSubpage
    }

    override fun loadPageItemTitle() {
        // Navigation subpages skip the base class title loading.
        if (!isNavigationSubpage) {
            super.loadPageItemTitle()
        }
    }

    /**
     * Expects each event to be a Pair whose first element is a CollectionFilter.OptionsGroup, and
     * the second element is never read.
     */
    private class FilterGroupObserver<T>(private val model: SingleCollectionViewModel, private val fragment: SingleCollectionPageFragment) : FieldObserver<T> {
        override fun onChanged(it: T) {
            val pair = it as Pair<*, *>
            Log.debugFor(model, "show filter dialog")
            fragment.filterDialogHolder.bindGroup(pair.first as CollectionFilter.OptionsGroup)
        }
    }
}
