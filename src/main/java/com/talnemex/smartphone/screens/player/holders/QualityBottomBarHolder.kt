/*
 * Holds a dialog's quality picker, which shows the quality options in a list, an optional auto
 * button and a progress bar marking where the active option sits among them. The init block wires
 * the list and button once, and onBind pushes each new state into them.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.recycler.disableChangeAnimations
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.utils.ScreenDialogsHolder

class QualityBottomBarHolder(view: View) :
    ScreenDialogsHolder.ContentHolder<PlaybackOptionsState.QualityOptionsList>() {
    private val list = view.findViewById<RecyclerView>(R.id.list)
    private val progressBar = view.findViewById<ProgressBar>(R.id.progress)
    private val autoButton = view.findViewById<Button>(R.id.btn_auto)
    private val isLandscape =
        list.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    private val adapter = DiffAdapter.create {
        addHolder(
            OptionItem.WithCheckedButton::class.java,
            R.layout.player_radio_item,
            maxRecycledViewsCount,
            false,
            { _, it -> PlayerRadioItemHolder(it, {}) },
            null,
        )
    }

    init {
        // In portrait, a LinearLayoutManager lays out the list in reverse order, so it starts from
        // the bottom; other layout managers are left alone.
        if (!isLandscape) {
            (list.layoutManager as? LinearLayoutManager)?.reverseLayout = true
        }
        autoButton.setOnClickListener { getDialog()?.autoOption?.onClick?.invoke() }
        list.adapter = adapter
        list.disableChangeAnimations()
    }

    override fun onBind(state: PlaybackOptionsState.QualityOptionsList) {
        adapter.setItems(state.qualities)
        autoButton.setVisible(state.autoOption != null)
        // The auto button gets the theme's highlight color when auto is selected, or the primary
        // text color otherwise; the attribute array is recycled after its color is read, with 0 if
        // it is unset.
        autoButton.setTextColor(
            if (state.autoOption?.isSelected == true) {
                autoButton.context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorHighlight))
            } else {
                autoButton.context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
            }.let { attrs -> attrs.getColor(0, 0).also { attrs.recycle() } }
        )
        // For example, 4 qualities with the active one at index 1 and a max of 100 give
        // (1+1)*100/4 = 50; an active option not in the list gives 0.
        progressBar.progress = (state.qualities.indexOf(state.activeOption) + 1) * progressBar.max / state.qualities.size
    }

}
