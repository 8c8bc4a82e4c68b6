/*
 * Shows a bottom-bar state's actions as a list of selectable image-and-text cells, and gives each
 * cell holder the hide callback. The adapter is attached once at construction. Each onBind call
 * replaces the adapter's items with the state's actions.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ActionsBottomBarState

class ActionsBottomBarHolder(
    view: View,
    hide: () -> Unit
) : ScreenDialogsHolder.ContentHolder<ActionsBottomBarState>() {

    private val list = view.findViewById<RecyclerView>(ResourceIds.list)

    private val adapter = DiffAdapter.create {
        register<ActionsBottomBarState.Action>(
            LayoutIds.SELECTABLE_IMAGE_TEXT_CELL,
            maxRecycledViewsCount
        ) { itemView -> ImageTextItemHolder(itemView, hide) }
    }

    init {
        list.adapter = adapter
        // Turns off change animations, so redrawing items after setItems doesn't play them.
        list.disableChangeAnimations()
    }

    override fun onBind(state: ActionsBottomBarState) {
        adapter.setItems(state.actions)
    }
}
