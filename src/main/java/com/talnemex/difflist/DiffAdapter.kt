/*
 * Drives a RecyclerView from a flat list of mixed items. Each item gets a holder description
 * chosen by its exact runtime class, and by matcher when several descriptions share that class.
 * Descriptions are indexed once by view type, used to create holders, and once by class, used to
 * look items up. Attaching the adapter installs a full-width span lookup on grid layouts and caps
 * the recycled pool for each view type.
 */
package com.talnemex.difflist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.grid.FullWidthSpanSizeLookup

class DiffAdapter(
    holderInfos: List<HolderInfo<*>>
) : RecyclerView.Adapter<ItemViewHolder<*>>() {
    private var items: List<Any> = emptyList()

    private val holdersByViewType = holderInfos.associateBy {
        it.viewType
    }

    private val holdersByClass = holderInfos.groupBy {
        it.itemClass
    }

    override fun getItemCount() = items.size

    /**
     * The -1 comes only from an out-of-range position, because an unsupported or unmatched item
     * throws inside findHolderInfo.
     */
    override fun getItemViewType(position: Int) = findHolderInfo(position)?.viewType ?: -1

    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        // The !! relies on viewType having come from getItemViewType, so -1 or an unregistered
        // type fails here.
        val holderInfo = holdersByViewType[viewType]!!
        val view = LayoutInflater.from(parent.context)
            .inflate(holderInfo.layoutRes, parent, false)
        return holderInfo.create(view)
    }

    override fun onViewRecycled(holder: ItemViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    fun setItems(
        newItems: List<Any>,
        createCallback: ((oldItems: List<Any>, newItems: List<Any>) -> DiffUtil.Callback)? = null
    ) {
        val oldItems = items
        // Handing in the same read-only list instance again does nothing. A MutableList is always
        // re-diffed because its contents may have changed in place, and the copy keeps later
        // changes by the caller out of items.
        if (oldItems !== newItems || newItems is MutableList) {
            items = newItems.toList()
            DiffUtil.calculateDiff(
                createCallback?.invoke(oldItems, newItems) ?: DiffCallback(
                    oldItems,
                    items
                )
            )
                .dispatchUpdatesTo(this)
        }
    }

    fun isFullWidth(position: Int) = findHolderInfo(position)?.isFullWidth == true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager ?: throw IllegalStateException("set layout manager before adapter"))
            .let { it as? GridLayoutManager }
            ?.apply {
                spanSizeLookup = FullWidthSpanSizeLookup(this, this@DiffAdapter)
            }
        holdersByViewType.values.forEach { info ->
            info.maxRecycledViewsCount?.let { recyclerView.recycledViewPool.setMaxRecycledViews(info.viewType, it) }
        }
    }

    private fun unsupportedClassException(item: Any): Throwable =
        IllegalArgumentException("Class not supported: ${item::class.java.name}")

    private fun findHolderInfo(position: Int): HolderInfo<*>? {
        return items.getOrNull(position)?.let { item ->
            holdersByClass[item::class.java]?.let { holders ->
                when {
                    // With several descriptions for one class, the first whose matcher accepts the
                    // item wins, and no match throws below. A lone description is used without
                    // consulting its matcher.
                    holders.size > 1 -> holders.find { it.matches(item) }
                    else -> holders.first()
                }
            } ?: throw unsupportedClassException(item)
        }
    }

    class HolderInfo<T>(
        val create: (view: View) -> ItemViewHolder<*>,
        val layoutRes: Int,
        val viewType: Int,
        private val fullWidth: Boolean,
        val maxRecycledViewsCount: Int?,
        val itemClass: Class<T>,
        private val matcher: ((item: T) -> Boolean)?
    ) {
        val isFullWidth get() = fullWidth

        /**
         * A description without a matcher never matches, so it is reachable only when it is the
         * only one for its class.
         */
        @Suppress("UNCHECKED_CAST")
        fun matches(item: Any) =
            matcher?.invoke(item as T) ?: false
    }

    companion object {
        fun create(build: DiffAdapterFactory.Builder<Unit>.() -> Unit) =
            DiffAdapterFactory<Unit>(
                build = build
            )
                .createAdapter(Unit)
    }
}
