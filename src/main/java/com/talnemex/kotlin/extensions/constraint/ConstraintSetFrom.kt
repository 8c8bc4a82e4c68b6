package com.talnemex.kotlin.extensions.constraint

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/*
 * The names callers use for constrainView/cloneFrom: the layout's (or set's) constraints first,
 * then the changes.
 */

fun ConstraintSet.from(view: ConstraintLayout, changes: ConstraintSetScope.() -> Unit = {}) =
    constrainView(view, changes)

fun ConstraintSet.from(other: ConstraintSet, changes: ConstraintSetScope.() -> Unit = {}) =
    cloneFrom(other, changes)

fun ConstraintSet.copyFrom(other: ConstraintSet) = cloneFrom(other)
