/*
 * Pairs a list item with a three-state delete mark, and lets a diff adapter pick holders by the
 * wrapped item's exact class.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.Identifiable
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.register

/**
 * The id comes from the wrapped item, so diffing still matches the same row when only its mark
 * changes.
 */
data class WithDeleteMark<out T : Identifiable>(
    val item: T,
    val markedToDelete: Boolean?
) : Identifiable {
    override val id: String
        get() = item.id

    companion object {
        /**
         * A null id set gives a null mark rather than false; for example, set {"a"} with item id
         * "b" gives false, and with "a" gives true.
         */
        fun <T : Identifiable> create(item: T, markedToDeleteIds: Set<String>?) =
            WithDeleteMark(item, markedToDeleteIds?.contains(item.id))
    }
}

// Registers a holder for WithDeleteMark items whose wrapped item is exactly of type T.
inline fun <reified T : Identifiable> DiffAdapterFactory.Builder<*>.registerWithDeleteMark(
    layoutRes: Int,
    noinline createHolder: (View) -> ItemViewHolder<out WithDeleteMark<T>>
) {
    register(
        WithDeleteMark::class.java,
        layoutRes,
        defaultConfig,
        false,
        createHolder,
        { item: WithDeleteMark<*> -> item.item.javaClass == T::class.java }
    )
}
