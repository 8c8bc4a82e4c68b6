package com.talnemex.difflist

import android.view.View

/*
 * The forms view code registers holders in, inside DiffAdapter.create { } or a
 * DiffAdapterFactory { } block; each one is an addHolder call. Without a class argument, the item
 * class is the type argument.
 */

/** Items of class [T] shown with [layoutRes]; [isFullWidth] items take a whole grid row. */
inline fun <reified T> DiffAdapterFactory.Builder<*>.register(
    layoutRes: Int,
    isFullWidth: Boolean = false,
    noinline viewHolder: (View) -> ItemViewHolder<out T>
) = addHolder(T::class.java, layoutRes, maxRecycledViewsCount, isFullWidth, { _: Any?, view: View -> viewHolder(view) }, null)

inline fun <reified T> DiffAdapterFactory.Builder<*>.register(
    layoutRes: Int,
    noinline creator: (View) -> ItemViewHolder<out T>
) = addHolder(T::class.java, layoutRes, maxRecycledViewsCount, false, { _: Any?, view: View -> creator(view) }, null)

/** Like the others, with its own count of recycled views kept for the view type. */
inline fun <reified T> DiffAdapterFactory.Builder<*>.register(
    layoutId: Int,
    maxCachedCount: Int?,
    noinline viewHolder: (View) -> ItemViewHolder<out T>
) = addHolder(T::class.java, layoutId, maxCachedCount, false, { _: Any?, view: View -> viewHolder(view) }, null)

/** Items of [clazz]; with several registrations for one class, [matcher] picks the holder. */
fun <T, H : ItemViewHolder<out T>> DiffAdapterFactory.Builder<*>.register(
    clazz: Class<T>,
    layoutRes: Int,
    maxRecycledViewsCount: Int?,
    isFullWidth: Boolean,
    createHolder: (View) -> H,
    matcher: ((T) -> Boolean)?
) = addHolder(clazz, layoutRes, maxRecycledViewsCount, isFullWidth, { _: Any?, view: View -> createHolder(view) }, matcher)

/** Like the one above, with a holder factory that also gets the adapter's creation context. */
fun <C, T> DiffAdapterFactory.Builder<C>.register(
    clazz: Class<T>,
    layoutRes: Int,
    maxRecycledViewsCount: Int?,
    isFullWidth: Boolean,
    createHolder: (C, View) -> ItemViewHolder<out T>,
    matcher: ((T) -> Boolean)?
) = addHolder(clazz, layoutRes, maxRecycledViewsCount, isFullWidth, createHolder, matcher)
