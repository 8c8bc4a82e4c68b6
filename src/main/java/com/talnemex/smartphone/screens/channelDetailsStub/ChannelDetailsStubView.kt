/*
 * Builds the channel details screen from one layout. A header with favorite controls and a
 * non-collapsible description are each inflated into the info container, and the toolbar's
 * navigation icon closes the activity. Taps on the favorite controls go to the presenter. Render
 * fills the background image, toolbar title and both holders from a single item.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.android.core.finishSafely
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.holders.ExpandableDescriptionHolder
import com.talnemex.v3.holders.FavoritesHolder
import com.talnemex.v3.items.ChannelDetailsStubItem
import com.talnemex.widgets.BaseImageView

class ChannelDetailsStubView(
    inflater: LayoutProvider,
    private val activity: Activity
) : MvpView<ChannelDetailsActions>(), ChannelDetailsRenderer {

    private val root: View = inflater.inflate(LayoutIds.channelDetailsStubScreen)
    private val headerHolder: FavoritesHolder
    private val infoHolder: ExpandableDescriptionHolder

    init {
        headerHolder = FavoritesHolder(
            root.findViewById<LinearLayout>(ResourceIds.infoContainer).inflateAndAddChild(LayoutIds.channelDetailsHeader),
            {
                // The safe call means taps made while no presenter is bound do nothing.
                presenter?.addToFavorites()
            },
            {
                presenter?.removeFromFavorites()
            }
        )

        infoHolder = ExpandableDescriptionHolder(
            root.findViewById<LinearLayout>(ResourceIds.infoContainer).inflateAndAddChild(LayoutIds.channelDetailsInfo),
            collapsible = false
        )

        root.findViewById<Toolbar>(ResourceIds.toolbar).setNavigationOnClickListener {
            activity.finishSafely()
        }
    }

    /**
     * Rebinds every part on each emission; both holders get the info, and the header also gets the
     * favorite flag.
     */
    override fun render(state: ChannelDetailsStubItem) {
        with(root) {
            findViewById<BaseImageView>(ResourceIds.backgroundImage).setImageSource(state.info.preview)
            findViewById<Toolbar>(ResourceIds.toolbar).title = state.info.name
        }
        headerHolder.bind(state.info, state.favorite)
        infoHolder.bind(state.info)
    }
}
