/*
 * Builds the player toolbar's menu once and refreshes it from each PlayerControllerState. The
 * constructor adds a scale item, a cast item backed by a media route action provider, and an
 * options item. update sets the titles and navigation icon, sets the scale item's visibility and
 * icon, and rewires the options item from grid options. Click handlers read currentState and
 * navigationMode as stored by the last update, so a click before the first update sees a null
 * state and the CLOSE mode.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.smartphone.DrawableRes
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.options.OptionItem
import com.talnemex.smartphone.options.PlaybackOptionsState
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.CastHelper

class PlayerToolbarHolder(
    private val toolbar: Toolbar,
    private val castVisible: Boolean,
    private val onSwitchScale: (type: PlayerScaleType) -> Unit,
    private val onShowOptions: () -> Unit,
    private val onNavigateBack: (NavigationButtonMode) -> Unit
) {
    private var currentState: PlayerControllerState? = null
    /**
     * Last grid option list applied to the options item; update compares each new list against it
     * and rewires the item only when the list differs.
     */
    private var options: List<OptionItem.WithIcon>? = null
    /**
     * Stays CLOSE until update supplies a mode; onNavigationClick forwards whatever value is
     * current.
     */
    private var navigationMode: NavigationButtonMode = NavigationButtonMode.CLOSE

    /**
     * Starts hidden; update shows it only during playback with a known scale type.
     */
    private val scaleItem = toolbar.menu.add(StringIds.scale).apply {
        setIcon(DrawableRes.ic_scale_center_crop)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onScaleItemClick)
        isVisible = false
    }
    /**
     * also runs after the item has been added to the menu, so CastHelper can find it by
     * ResourceIds.action_cast_button.
     */
    private val castItem = toolbar.menu.add(0, ResourceIds.action_cast_button, 0, StringIds.cast).apply {
        MenuItemCompat.setActionProvider(this, MediaRouteActionProvider(toolbar.context))
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        isVisible = castVisible
    }.also {
        CastHelper.setupMediaRouteButton(menu = toolbar.menu, menuResId = ResourceIds.action_cast_button)
    }
    private val optionsItem = toolbar.menu.add(StringIds.options).apply {
        setIcon(DrawableRes.ic_options)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setOnMenuItemClickListener(::onOptionsClick)
        isVisible = true
    }

    init {
        toolbar.setNavigationOnClickListener(::onNavigationClick)
    }

    private fun onNavigationClick(view: View) {
        onNavigateBack(navigationMode)
    }

    /**
     * Sends the current scale type to onSwitchScale; outside playback nothing is sent, but the
     * click is still consumed.
     */
    private fun onScaleItemClick(item: MenuItem): Boolean {
        (currentState as? PlayerControllerState.Playback)?.playback?.scaleType?.let(onSwitchScale)
        return true
    }

    private fun onOptionsClick(item: MenuItem): Boolean {
        onShowOptions()
        return true
    }

    private fun onSingleOptionClick(option: OptionItem.WithIcon, item: MenuItem): Boolean {
        option.onClick()
        return true
    }

    private fun onMultipleOptionsClick(item: MenuItem): Boolean {
        onShowOptions()
        return true
    }

    fun update(
        state: PlayerControllerState,
        title: String?,
        subtitle: String?,
        navigationMode: NavigationButtonMode
    ) {
        currentState = state
        val playback = state as? PlayerControllerState.Playback
        toolbar.title = title
        toolbar.subtitle = subtitle
        val scaleDrawable = when (playback?.playback?.scaleType) {
            PlayerScaleType.CENTER_CROP -> DrawableRes.ic_scale_center_crop
            PlayerScaleType.CENTER_INSIDE -> DrawableRes.ic_scale_center_inside
            PlayerScaleType.FIT_XY -> DrawableRes.ic_scale_fit_xy
            null -> null
        }
        this.navigationMode = navigationMode
        toolbar.setNavigationIcon(when(navigationMode) {
            NavigationButtonMode.MINIMIZE -> DrawableRes.ic_minimize
            NavigationButtonMode.BACK -> DrawableRes.ic_back
            NavigationButtonMode.CLOSE -> DrawableRes.ic_close
        })
        // The scale item is shown only for playback that is not isIviPlayer and has a scale type.
        // The icon is still updated while the item stays hidden.
        scaleItem.isVisible = (playback != null && !playback.isIviPlayer && scaleDrawable != null)
        scaleDrawable?.let(scaleItem::setIcon)
        (state.controlsState as? ControlsState.VisibleControls.OptionsControls)?.optionsState
            ?.takeIf { it is PlaybackOptionsState.GridState }
            ?.let { it as PlaybackOptionsState.GridState }
            ?.options
            ?.takeIf { it != options }
            ?.let { list ->
                options = list
                // The options item changes only when the controls hold grid options whose list
                // differs from the last one; otherwise it keeps its previous icon and listener. An
                // empty list hides it. A single option turns the item into a shortcut that runs
                // that option's onClick and uses its icon, keeping the old icon if the option has
                // none. Two or more options restore the generic icon and call onShowOptions.
                when (list.size) {
                    0 -> optionsItem.isVisible = false
                    1 -> {
                        val singleItem = list.single()
                        singleItem.icon?.let(optionsItem::setIcon)
                        optionsItem.setOnMenuItemClickListener { onSingleOptionClick(singleItem, it) }
                        optionsItem.isVisible = true
                    }

                    else -> {
                        optionsItem.setIcon(DrawableRes.ic_options)
                        optionsItem.setOnMenuItemClickListener(::onMultipleOptionsClick)
                        optionsItem.isVisible = true
                    }
                }
            }
    }
}
