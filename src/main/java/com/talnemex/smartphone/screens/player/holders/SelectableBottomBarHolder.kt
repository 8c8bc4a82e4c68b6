/*
 * Shows a selectable options state as a radio-style list: the adapter is built once and attached
 * at construction, and each bind hands the state's options to it.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.smartphone.R
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.utils.ScreenDialogsHolder

class SelectableBottomBarHolder(view: View) : ScreenDialogsHolder.ContentHolder<PlaybackOptionsState.SelectableState>() {
    private val list: RecyclerView = view.findViewById(R.id.list)
    private val adapter = DiffAdapter.create {
        // Only OptionItem.WithCheckedButton is registered, so the options passed to onBind are
        // expected to be of that type.
        register<OptionItem.WithCheckedButton>(R.layout.item_player_radio) {
            PlayerRadioItemHolder(it) {}
        }
    }

    init {
        list.adapter = adapter
        list.disableChangeAnimations()
    }

    override fun onBind(state: PlaybackOptionsState.SelectableState) {
        // Each bind passes the whole options list again.
        adapter.setItems(state.options)
    }
}
