/*
 * Extensions that fill a ConstraintSet, optionally first copying constraints from a layout or
 * another set, then run changes in a ConstraintSetScope; each returns the receiver for chaining.
 */
package com.talnemex.kotlin.extensions.constraint

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintSet.applyConstraints(changes: ConstraintSetScope.() -> Unit) = apply {
    ConstraintSetScope(this).changes()
}

fun ConstraintSet.constrainView(view: ConstraintLayout, changes: ConstraintSetScope.() -> Unit = {}) = apply {
    clone(view)
    applyConstraints(changes)
}

fun ConstraintSet.cloneFrom(other: ConstraintSet, changes: ConstraintSetScope.() -> Unit = {}) = apply {
    clone(other)
    applyConstraints(changes)
}
