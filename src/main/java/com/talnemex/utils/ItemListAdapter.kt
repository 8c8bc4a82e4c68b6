/*
 * Generic RecyclerView adapter over a fixed list: viewFactory builds each row view, and binder
 * fills a view with the item at its position.
 */
package com.talnemex.utils

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class ItemListAdapter<Item>(
    private val items: List<Item>,
    private val viewFactory: (ViewGroup) -> View,
    private val binder: (View, Item) -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {
    /**
     * The position must be within the list size reported by getItemCount.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = binder(holder.view, items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(viewFactory(parent))

    override fun getItemCount() = items.size
}
