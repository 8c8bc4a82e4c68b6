/*
 * Shows playback options as a grid inside a dialog content holder, each icon option bound through
 * a PlayerItemHolder that receives the hide callback. onBind hands the state's option list to the
 * adapter.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.utils.ScreenDialogsHolder
import app.android.recycler.disableChangeAnimations

class GridBottomBarViewHolder(view: View, hide: () -> Unit) :
    ScreenDialogsHolder.ContentHolder<PlaybackOptionsState.GridState>() {

    private val list: RecyclerView = view.findViewById(R.id.gridList)
    /**
     * Two columns in landscape, one otherwise; read once at construction, so this instance does
     * not follow later orientation changes.
     */
    private val layoutManager = with(list.context) {
        GridLayoutManager(
            this,
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1
        )
    }
    private val adapter = DiffAdapter.create {
        addHolder(
            OptionItem.WithIcon::class.java,
            LayoutIds.itemOptionWithIcon,
            maxRecycledViewsCount,
            false,
            { _, view -> PlayerItemHolder(view, hide) },
            null,
        )
    }

    /**
     * Layout manager and adapter are attached once here; onBind only replaces the items.
     */
    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.setHasFixedSize(true)
        list.disableChangeAnimations()
    }

    override fun onBind(data: PlaybackOptionsState.GridState) {
        adapter.setItems(data.options)
    }
}
