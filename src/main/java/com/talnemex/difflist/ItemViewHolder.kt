/*
 * Base view holder that keeps the last bound item and routes clicks and long clicks to it. bind
 * stores the item before calling the subclass's bindItem. Click handling reads that stored item,
 * so taps before the first bind do nothing.
 */
package com.talnemex.difflist

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewHolder<T>(
    itemView: View,
    private val clickListener: ItemClickListener<T>?
) : RecyclerView.ViewHolder(itemView) {

    var item: T? = null
        private set

    protected val context: Context get() = itemView.context

    protected val resources: Resources get() = itemView.resources

    /**
     * Passed along with each click, and empty unless a subclass overrides it.
     */
    open fun getClickedViews(): List<View> = emptyList()

    /**
     * Performs click on the current item.
     */
    open fun performClick() {
        item?.let {
            clickListener?.onClick(it, getClickedViews())
        }
    }

    open fun onLongClick(item: T) = false

    open fun onRecycled() {}

    protected abstract fun bindItem(item: T)

    @Suppress("UNCHECKED_CAST")
    fun bind(newItem: Any) {
        item = newItem as T
        bindItem(newItem as T)
    }

    init {
        // A click listener is installed only when one was given, while long clicks are always
        // wired and fall through to onLongClick.
        if (clickListener != null) {
            itemView.setOnClickListener {
                performClick()
            }
        }
        itemView.setOnLongClickListener {
            handleLongClick(this)
        }
    }

    /**
     * The null is cast to the listener type so the call selects the primary constructor rather
     * than the lambda one.
     */
    constructor(itemView: View) : this(itemView, null as ItemClickListener<T>?)

    /**
     * Lambda ignores the list of clicked views.
     * If needed then use [ItemClickListener] interface which provides that information.
     */
    constructor(itemView: View, itemClick: ((item: T) -> Unit)?) : this(
        itemView,
        itemClick?.let { click -> ItemClickListener<T> { item, _ -> click(item) } }
    )

    private fun handleLongClick(holder: ItemViewHolder<T>): Boolean {
        return holder.item?.let { item -> holder.onLongClick(item) } ?: false
    }
}
