/*
 * Runs the channel presenter's loads through a TaskExecutor, so they run only while a view is
 * attached. Each task is keyed so that a later load can cancel an earlier one. load cancels both
 * the current interactor's task and the previous chunk task before it starts a new one, and
 * loadState resubscribes to an interactor that already exists.
 */
package app.onair.presenter

import app.items.chunks.ItemsListState
import app.items.interactors.ChunkLoadInteractor
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.mvp.tasks.toSingleTaskWithKey
import com.talnemex.mvp.tasks.toTaskWithKey
import com.talnemex.v3.interactors.offline.MayOfflineState

class OnAirTaskPresenter(
    private val taskExecutor: TaskExecutor,
    onNextState: (MayOfflineState<ItemsListState<*>>) -> Unit
) : OnAirChannelPresenter(onNextState) {

    private var chunkTaskKey: ChunkLoadInteractor<*, *>? = null

    fun loadChunk(start: Int, end: Int) {
        loadRandomChannel(start, end)?.let {
            // Every random-channel stream task uses streamLoader as its key.
            taskExecutor.runWhenViewAttached(it.toSingleTaskWithKey(key = streamLoader))
        }
    }

    fun resetRandomChannel() = reset()

    fun <TParams : Any, TItem : Any> load(
        chunksLoadInteractor: ChunkLoadInteractor<TParams, TItem>,
        firstChunkParams: TParams
    ) {
        getInteractor()?.let(taskExecutor::cancelTask)
        chunkTaskKey?.let { taskExecutor.cancelTask(it) }
        // With no view attached, nothing starts, but both earlier tasks have already been
        // cancelled and chunkTaskKey keeps the old key.
        if (taskExecutor.state == TaskExecutor.State.VIEW_ATTACHED) {
            chunkTaskKey = chunksLoadInteractor
            taskExecutor.runWhenViewAttached(
                loadFirstChunk(chunksLoadInteractor, firstChunkParams)
                    .toTaskWithKey(key = chunksLoadInteractor)
            )
        }
    }

    fun loadState() {
        if (taskExecutor.state != TaskExecutor.State.VIEW_ATTACHED) return
        val interactor = getInteractor() ?: return
        taskExecutor.runWhenViewAttached(
            subscribe(interactor).toTaskWithKey(key = interactor)
        )
    }
}
