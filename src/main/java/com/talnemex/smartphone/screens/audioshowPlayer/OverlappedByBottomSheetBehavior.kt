/*
 * A CoordinatorLayout behavior that keeps a view clear of the bottom sheet by giving it bottom
 * padding equal to the sheet's peek height. It depends on the view with id bottomSheet. It pads
 * again only when the peek height differs from the last value applied.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talnemex.kotlin.extensions.view.setPaddings
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.Log

class OverlappedByBottomSheetBehavior : CoordinatorLayout.Behavior<View> {
    /**
     * Starts at 0, so a first peek height of 0 applies no padding.
     */
    private var lastPeekHeight: Int = 0

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // The matched view must carry a BottomSheetBehavior, because BottomSheetBehavior.from
        // throws otherwise.
        return dependency.id == ResourceIds.bottomSheet
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        val typedDep = BottomSheetBehavior.from(dependency)
        Log.debugFor(this, "something changed")
        // True tells CoordinatorLayout the child changed. Example: a peek height going from 0 to
        // 200 pads 200 and returns true, and a later change event still at 200 returns false.
        return if (lastPeekHeight != typedDep.peekHeight) {
            child.setPaddings(bottom = typedDep.peekHeight)
            lastPeekHeight = typedDep.peekHeight
            true
        } else {
            false
        }
    }
}
