/*
 * Shows a collection's item list with a row of filter chips above it, and passes list and filter
 * events to the presenter. The latest rendered state is kept in currentState. The list holder
 * reads that state to build the chips row and to match clicked chips. The filter dialog holder
 * lets the presenter open a filter group and, on a configuration change, submits the current
 * selection. When the view is ready, any group still held is re-sent to the presenter.
 */
package com.talnemex.v3.view

import com.talnemex.difflist.register
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.features.filters.chips.ChipsListItem
import com.talnemex.smartphone.features.filters.chips.CollectionFilterChipsViewHolder
import com.talnemex.smartphone.features.itemslist.ItemsListHolder
import com.talnemex.v3.contract.CollectionDetailsContract
import com.talnemex.v3.contract.CollectionDetailsPresenter2
import com.talnemex.v3.contract.CollectionDetailsState
import com.talnemex.v3.holders.FilterDialogHolder
import com.talnemex.v3.interactors.offline.MayOfflineState
import app.items.chunks.ItemsListState
import com.talnemex.v3.navigation.Router

class CollectionDetailsView(
    private val filterDialogHolder: FilterDialogHolder,
    list: RecyclerView,
    loadingIndicator: View,
    offlineLabel: View,
    router: Router,
    emptyLabel: View,
    private val showTitleCallback: (String) -> Unit
) : MvpView<CollectionDetailsPresenter2>(), CollectionDetailsContract {

    /**
     * Starts from the initial state, so chip callbacks made before the first renderState see its
     * filters.
     */
    private var currentState: CollectionDetailsState = CollectionDetailsState.initial()

    /**
     * The holder turns scroll position, reaching the end and chip clicks into presenter calls. Its
     * chips row is rebuilt from currentState.filters, and listOfNotNull leaves the row out when
     * fromFilters returns null.
     */
    private val itemsListHolder: ItemsListHolder =
        ItemsListHolder(
            list = list,
            loadingIndicator = loadingIndicator,
            offlineLabel = offlineLabel,
            router = router,
            emptyView = emptyLabel,
            alsoRegister = { builder ->
                builder.register<ChipsListItem>(LayoutIds.TEXT_ITEM_1) {
                    // A clicked chip is matched to a filter by id. If no filter has that id,
                    // CollectionFilter.Clean is sent instead, always with no transited views.
                    CollectionFilterChipsViewHolder(it) { chip ->
                        presenter?.onFilterClick(
                            currentState.filters.filters.find { filter -> filter.id == chip.id } ?: CollectionFilter.Clean,
                            emptyList()
                        )
                    }
                }
            },
            onScroll = { firstVisibleItem, lastVisibleItem ->
                presenter?.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem)
            },
            onScrollNearToEnd = {
                presenter?.onNearEndReached()
            },
            predefinedCollections = {
                listOfNotNull(ChipsListItem.fromFilters(currentState.filters))
            }
        )

    /**
     * Only the group is given to the dialog holder, and transitedViews is not used.
     */
    override fun showFilterDialog(filter: CollectionFilter.OptionsGroup, transitedViews: List<View>) {
        filterDialogHolder.bindGroup(filter)
    }

    override fun showTitle(title: String) {
        showTitleCallback.invoke(title)
    }

    /**
     * The state is stored before binding, so the chips row and chip lookups built during binding
     * read the new filters.
     */
    override fun renderState(state: CollectionDetailsState) {
        this.currentState = state
        @Suppress("UNCHECKED_CAST")
        itemsListHolder.bindState(state.listState as MayOfflineState<out ItemsListState<out Any>>)
    }

    /**
     * If the dialog holder still has a current group, the presenter gets it again as a filter
     * click with no transited views.
     */
    override fun onViewReady() {
        super.onViewReady()
        filterDialogHolder.currentGroup?.let {
            presenter?.onFilterClick(it, emptyList())
        }
    }

    /**
     * The new configuration itself is not read. Only the dialog's pending selection is submitted.
     */
    fun onConfigurationChanged(newConfiguration: Configuration) {
        filterDialogHolder.submitSelection()
    }
}
