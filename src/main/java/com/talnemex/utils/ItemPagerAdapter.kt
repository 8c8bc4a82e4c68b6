/*
 * Supplies ViewPager pages by inflating one layout per position and handing it to a caller-built
 * ViewHolder, which binds the item at that position. Holders serve as the pager's page keys and
 * stay in activeHolders while attached, so setItems can rebind the pages already on screen instead
 * of rebuilding them.
 */
package com.talnemex.utils

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter
import com.talnemex.kotlin.extensions.view.inflate

class ItemPagerAdapter<T>(
    @LayoutRes private val layoutId: Int,
    private val getTitle: (T) -> CharSequence?,
    private val createViewHolder: (View, Int) -> ViewHolder<T>
) : PagerAdapter() {

    private var items: List<T> = emptyList()

    private val activeHolders = arrayListOf<ViewHolder<T>>()

    fun setItems(items: List<T>) {
        this.items = items
        DebugLog.logEvent(this, "updateItems", items.size)
        notifyDataSetChanged()
        // Rebinds attached pages in place. A holder whose position now lies past the end of the
        // list is skipped here and left for getItemPosition to report as gone.
        activeHolders.forEach { holder ->
            items.getOrNull(holder.position)?.also {
                holder.bind(it)
            }
        }
    }

    override fun getCount() = items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        DebugLog.logEvent(this, "instantiateItem", position)
        val holder = createHolder(container, position).also { holder ->
            bindItem(holder, position)
            container.addView(holder.itemView)
        }
        activeHolders += holder
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, viewHolder: Any) {
        DebugLog.logEvent(this, "destroyItem", position)
        (viewHolder as? ViewHolder<*>)?.let { holder ->
            container.removeView(holder.itemView)
            activeHolders.remove(holder)
        }
    }

    override fun isViewFromObject(view: View, viewHolder: Any): Boolean =
        (viewHolder as? ViewHolder<*>)?.itemView === view

    override fun getItemPosition(viewHolder: Any): Int =
        (viewHolder as? ViewHolder<*>)?.let {
            // A holder's position is fixed when it is created. If the list shrinks from 5 items to
            // 3, the holder at 4 gets POSITION_NONE and the pager drops that page.
            if (it.position < count)
                it.position
            else
                POSITION_NONE
        } ?: POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = items.getOrNull(position)?.let(getTitle)

    private fun bindItem(holder: ViewHolder<in T>?, position: Int) {
        // If there is no item at the position, the page is added without being bound.
        items.getOrNull(position)?.also { item -> holder?.bind(item) }
    }

    private fun createHolder(
        container: ViewGroup,
        position: Int
    ): ViewHolder<T> = createViewHolder(container.inflate(layoutId), position)

    abstract class ViewHolder<T>(
        val itemView: View,
        val position: Int
    ) {
        abstract fun bind(item: T)
    }
}
