package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.ItemViewHolder

/** Registers [holder] for items of class [T]; see [DiffAdapterFactory.Builder.addHolder]. */
internal inline fun <reified T> DiffAdapterFactory.Builder<Unit>.registerGeneric(
    layoutRes: Int,
    maxRecycledViewsCount: Int?,
    isFullWidth: Boolean = false,
    noinline holder: (Unit, View) -> ItemViewHolder<out T>,
    noinline factory: ((T) -> Boolean)? = null
) = addHolder(T::class.java, layoutRes, maxRecycledViewsCount, isFullWidth, holder, factory)
