/*
 * Drives the continue-watching list with a selection mode for deleting history entries. A paged
 * loader over watch history fills currentItems, and any change to the items or to the marked ids
 * re-renders both together. A null markedIds means selection is off, while an empty set means it
 * is on with nothing picked. After a deletion completes, the loader is rebuilt from the start.
 */
package com.talnemex.smartphone.screens.continuewatching

import app.items.chunks.ItemsListState
import app.items.requests.PagedItemsLoader
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.watched.WatchHistoryWithHeadersInteractor
import com.talnemex.v3.items.ContentListItem
import com.talnemex.v3.items.params.PaginationParams

class ContinueWatchingPresenter : MvpPresenter<ContinueWatchingView>() {
    private var pager: PagedItemsLoader<PaginationParams, Any>? = null
    private var taskKey: Any? = null
    private var currentItems: ItemsListState<*>? = null
    private var markedIds: HashSet<String>? = null

    private fun refreshView() {
        currentItems?.let { currentView?.render(ContinueWatchingView.State(it, markedIds)) }
    }

    private fun resetInteractor() {
        // Cancels the previous loader's task so that it stops updating currentItems.
        taskKey?.let { cancelTask(it) }
        pager = PagedItemsLoader(WatchHistoryWithHeadersInteractor(), PaginationParams()).also {
            val task = it.toTask {
                currentItems = it
                refreshView()
            }
            taskKey = task.key
            runWhenViewAttached(task)
        }
    }

    /**
     * Returns true if selection mode was on and has now ended, or false if it was already off.
     */
    fun clearMarkedIds(): Boolean {
        return if (markedIds != null) {
            markedIds = null
            refreshView()
            true
        } else {
            false
        }
    }

    /**
     * If selection is off, this turns it on with only this id marked.
     */
    fun toggleMarked(id: String) {
        markedIds?.apply {
            if (contains(id)) {
                remove(id)
            } else {
                add(id)
            }
        } ?: run {
            markedIds = hashSetOf(id)
        }

        refreshView()
    }

    /**
     * Only ContentListItem entries with marked ids are deleted, and selection ends in every case.
     */
    fun deleteMarkedItems() {
        markedIds?.let { ids ->
            currentItems?.items?.mapNotNull { it as? ContentListItem }?.filter { ids.contains(it.id) }?.let { items ->
                markedIds = null

                if (items.isEmpty()) {
                    refreshView()
                } else {
                    runWhenAlive(ContinueWatchingDeleter.deleteItems(items).doOnCompleted { withView { resetInteractor() } }.toTask())
                }
            }
        }

        markedIds = null
    }

    fun cancelPagination() {
        pager?.requestNextChunk()
    }

    fun startMarking(id: String? = null) {
        markedIds = HashSet()
        id?.let { markedIds?.add(it) }
        refreshView()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        currentView?.render(ContinueWatchingView.State.EMPTY)
        resetInteractor()
    }
}
