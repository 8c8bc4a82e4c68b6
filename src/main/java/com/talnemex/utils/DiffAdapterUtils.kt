/*
 * Builds the list adapters for screens and sizes grid cards so a set number of columns fits across
 * the screen. Each create function wraps the Router in a registration object and passes it to
 * DiffAdapter.create. The segment and grid variants also pass on a block that registers extra item
 * types. Holder factories call applyGridItemWidth on each new card view before wrapping it.
 */
package com.talnemex.utils

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.libdeviceutils.ScreenUtils
import com.talnemex.smartphone.DimenRes
import com.talnemex.v3.navigation.Router

object DiffAdapterUtils {
    /** The object itself, for callers that reach it as `instance`. */
    @JvmField
    val instance = this

    // Size of the system navigation bar when it is shown in landscape, otherwise 0.
    private fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // getIdentifier yields 0 for a resource the platform lacks, so the > 0 checks run before
        // any value is read.
        val showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        val hasNavigationBar: Boolean = showNavigationBarId > 0 && resources.getBoolean(showNavigationBarId)
        val resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android")
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        return if (hasNavigationBar && resourceId > 0 && isLandscape) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun createHorizontalAdapter(router: Router): DiffAdapter {
        return DiffAdapter.create(HorizontalAdapterBuilder(router))
    }

    fun createSegmentsAdapter(router: Router, alsoRegister: DiffAdapterFactory.Builder<Unit>.() -> Unit): DiffAdapter {
        return DiffAdapter.create(SegmentsAdapterRegistration(alsoRegister, router))
    }

    fun createVerticalGridAdapter(router: Router, alsoRegister: DiffAdapterFactory.Builder<Unit>.() -> Unit): DiffAdapter {
        return DiffAdapter.create(VerticalGridRegistration(alsoRegister, router))
    }

    /**
     * JvmName avoids a JVM signature clash with the extension below, which compiles to the same
     * (View, Int) signature.
     */
    @JvmName("applyGridItemWidthTo")
    fun applyGridItemWidth(view: View, resId: Int) = view.applyGridItemWidth(resId)

    fun View.applyGridItemWidth(resId: Int) {
        val columnsCount = resources.getInteger(resId)

        val screenSize = ScreenUtils.getScreenSize(context).x
        val gridMarginStart = resources.getDimensionPixelOffset(DimenRes.gridMargin)
        val gridMarginEnd = gridMarginStart
        val gridItemPaddingLeft = gridMarginStart * columnsCount
        val gridItemPaddingRight = gridMarginEnd * columnsCount
        val gridItemPaddingTotal = gridItemPaddingLeft + gridItemPaddingRight

        val scrollbarWidth = resources.getDimensionPixelSize(DimenRes.scrollbarWidth)

        // Example: screen width 1080, margin 16, 3 columns and scrollbar 4 give 1080 - 16 - 16 -
        // 96 - 4 = 948.
        val gridWidth = screenSize - gridMarginStart - gridMarginEnd - gridItemPaddingTotal - scrollbarWidth

        // With no landscape bar, 948 / 3 = 316 px. Integer division drops the remainder, and a
        // column count of zero throws ArithmeticException. The view must already have layout
        // params.
        this.layoutParams.width = (gridWidth - getNavigationBarHeight(this.context)) / columnsCount
    }

}
