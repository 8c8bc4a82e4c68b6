/*
 * Wraps a ConstraintSet so constraints and visibilities can be recorded with View extension calls
 * inside a lambda; every call writes into the wrapped set by view id, and nothing changes on
 * screen until that set is applied.
 */
package com.talnemex.kotlin.extensions.constraint

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet

class ConstraintSetScope(private val set: ConstraintSet){

    // A target that is the view's own parent is addressed by PARENT_ID.
    private fun ConstraintSet.connectSides(view: View, side: Int, target: View, targetSide: Int) {
        // Views are addressed by id, so the view and any non-parent target need ids; e.g.
        // startToStartOf on the layout holding the view connects START to PARENT_ID START.
        val toId = if (target == view.parent) ConstraintSet.PARENT_ID else target.id
        connect(view.id, side, toId, targetSide)
    }

    fun View.bottomToBottomOf(target: View) = set.connectSides(this, ConstraintSet.BOTTOM, target, ConstraintSet.BOTTOM)

    fun View.bottomToTopOf(target: View) = set.connectSides(this, ConstraintSet.BOTTOM, target, ConstraintSet.TOP)

    fun View.endToEndOf(target: View) = set.connectSides(this, ConstraintSet.END, target, ConstraintSet.END)

    fun View.endToStartOf(target: View) = set.connectSides(this, ConstraintSet.END, target, ConstraintSet.START)

    /**
     * Only records GONE in the set; the views keep their current visibility until the set is
     * applied.
     */
    fun gone(vararg views: View){
        for (view in views) {
            set.setVisibility(view.id, View.GONE)
        }
    }

    fun visible(vararg views: View){
        for (view in views) {
            set.setVisibility(view.id, View.VISIBLE)
        }
    }

    fun View.startToEndOf(target: View) = set.connectSides(this, ConstraintSet.START, target, ConstraintSet.END)

    fun View.startToStartOf(target: View) = set.connectSides(this, ConstraintSet.START, target, ConstraintSet.START)

    fun View.topToBottomOf(target: View) = set.connectSides(this, ConstraintSet.TOP, target, ConstraintSet.BOTTOM)
}
