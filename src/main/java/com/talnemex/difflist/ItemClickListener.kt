/*
 * Receives the clicked item together with the views the holder reports through getClickedViews.
 */
package com.talnemex.difflist

import android.view.View

fun interface ItemClickListener<in T> {
    fun onClick(item: T, clickedViews: List<View>)
}
