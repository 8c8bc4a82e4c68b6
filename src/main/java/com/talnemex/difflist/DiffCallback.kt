/*
 * Compares two item lists for DiffUtil. Items of the same exact class count as the same entry when
 * their Identifiable ids match, or otherwise when they are equal.
 */
package com.talnemex.difflist

import androidx.recyclerview.widget.DiffUtil

class DiffCallback(
    private val oldItems: List<Any>,
    private val newItems: List<Any>
) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Items of different runtime classes are never the same entry, even when their ids are
        // equal.
        return if (oldItem != null && newItem != null && oldItem.javaClass == newItem.javaClass) {
            if (oldItem is Identifiable && newItem is Identifiable) {
                oldItem.id == newItem.id
            } else {
                oldItem == newItem
            }
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        // Contents match only on equals, so a data class with one changed field is reported as a
        // change to the same entry.
        return oldItem != null && newItem != null && oldItem == newItem
    }
}
