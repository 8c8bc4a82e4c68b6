/*
 * Collects holder registrations through a builder block and turns them into DiffAdapter instances
 * tied to a creation context. The block runs once in the constructor and its registrations are
 * copied, so every adapter from this factory shares the same descriptions. Each createAdapter call
 * wraps every registration's factory so that it receives the given context along with the inflated
 * view.
 */
package com.talnemex.difflist

import android.view.View

class DiffAdapterFactory<AdapterCreationContext>(
    maxRecycledViewsCount: Int? = null,
    build: DiffAdapterFactory.Builder<AdapterCreationContext>.() -> Unit
) {
    private val holderInfos = Builder<AdapterCreationContext>(maxRecycledViewsCount)
        .apply(build)
        .holderInfos
        .toList()

    class Builder<AdapterCreationContext>(
        val maxRecycledViewsCount: Int? = null
    ) {
        val holderInfos = ArrayList<RawHolderInfo<AdapterCreationContext, *>>()

        /** The names some registrations read [maxRecycledViewsCount] under. */
        val dependencies: Int? get() = maxRecycledViewsCount
        val defaultConfig: Int? get() = maxRecycledViewsCount

        fun <T> addHolder(
            clazz: Class<T>,
            layoutRes: Int,
            maxRecycledViewsCount: Int?,
            isFullWidth: Boolean,
            createHolder: (context: AdapterCreationContext, view: View) -> ItemViewHolder<out T>,
            matcher: ((T) -> Boolean)?
        ) {
            // View types follow registration order starting at 0, so each registration gets a
            // distinct type. The per-holder maxRecycledViewsCount is passed on as given, and the
            // builder's value is not applied here.
            holderInfos += RawHolderInfo(
                createHolder,
                layoutRes,
                holderInfos.size,
                isFullWidth,
                maxRecycledViewsCount,
                clazz,
                matcher
            )
        }
    }

    fun createAdapter(context: AdapterCreationContext) = DiffAdapter(
        holderInfos.map {
            it.toHolderInfo(context)
        }
    )

    data class RawHolderInfo<AdapterCreationContext, T>(
        val create: (context: AdapterCreationContext, view: View) -> ItemViewHolder<*>,
        private val layoutRes: Int,
        private val viewType: Int,
        private val fullWidth: Boolean,
        private val maxRecycledViewsCount: Int?,
        private val itemClass: Class<T>,
        private val genericFieldMatcher: ((T) -> Boolean)?
    ) {
        // Captures the context in a closure so that DiffAdapter can create a holder from a view
        // alone.
        fun toHolderInfo(context: AdapterCreationContext) = DiffAdapter.HolderInfo<T>(
            { view ->
                create(context, view)
            },
            layoutRes,
            viewType,
            fullWidth,
            maxRecycledViewsCount,
            itemClass,
            genericFieldMatcher
        )
    }
}
