/*
 * Lists a ViewGroup's children in index order and inflates layouts with this group as parent,
 * attaching the result only in inflateAndAddChild, which appends it at the end.
 */
package com.talnemex.kotlin.extensions.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.getChildren(): List<View> = (0 until childCount).map(::getChildAt)

fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun ViewGroup.inflateAndAddChild(@LayoutRes layoutRes: Int): View =
    inflate(layoutRes).also(::addView)
