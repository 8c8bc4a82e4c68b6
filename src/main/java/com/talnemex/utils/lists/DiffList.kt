/*
 * ObservableList for data binding whose contents are replaced as a whole by setItems. DiffUtil
 * compares the old and new snapshots, and DiffUpdateCallback turns the result into separate
 * insert, remove, move and change notifications for registered observers. get and size read only
 * the current snapshot. clear skips diffing and reports the whole old range as removed.
 */
package com.talnemex.utils.lists

import androidx.databinding.ListChangeRegistry
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.talnemex.difflist.DiffCallback
import java.util.AbstractList

class DiffList<T: Any> : AbstractList<T>(), ObservableList<T> {
    private val observers = ListChangeRegistry()
    private var items = emptyList<T>()

    /**
     * Passed to DiffUtil so reordered items are reported as moves instead of remove and insert
     * pairs, at some extra computing cost.
     */
    private val detectMoves = true
    private val updateCallback = DiffUpdateCallback()

    override fun addOnListChangedCallback(listener: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        observers.add(listener)
    }

    override fun removeOnListChangedCallback(listener: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        observers.remove(listener)
    }

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    override fun get(index: Int): T = items[index]

    override val size: Int
        get() = items.size

    fun setItems(newItems: List<T>) {
        val result = calculateDiff(items , newItems)
        // The copy keeps later edits to the caller's list from changing this list silently, and
        // the swap happens before dispatch, so observers see the new contents.
        items = newItems.toList()
        result.dispatchUpdatesTo(updateCallback)
    }

    private fun calculateDiff(oldItems: List<T>, newItems: List<T>): DiffUtil.DiffResult = DiffUtil.calculateDiff(
        DiffCallback(oldItems, newItems), detectMoves
    )

    override fun clear() {
        val c = items.size
        items = emptyList<T>()
        // The size is captured before the swap; for example, 5 items produce notifyRemoved(this,
        // 0, 5).
        observers.notifyRemoved(this, 0, c);
    }

    private inner class DiffUpdateCallback : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            // Increments AbstractList's modification counter, so iterators created before the
            // update fail fast.
            modCount++
            observers.notifyInserted(this@DiffList, position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            modCount++
            observers.notifyRemoved(this@DiffList, position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            observers.notifyMoved(this@DiffList, fromPosition, toPosition, 1)
        }

        /**
         * The payload is dropped; observers get only position and count.
         */
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            observers.notifyChanged(this@DiffList, position, count)
        }
    }
}
