/*
 * Inflates the movie stub layout and fills it with a poster, a toolbar title, a bookmark header
 * and an info footer. The header's add-bookmark callback calls the presenter's onTrailerClicked,
 * and its remove-bookmark callback calls onPlayClicked. Trailer clicks in the footer go straight
 * to the router. Each showDetails call rebinds every part from one item, and the toolbar's
 * navigation button finishes the activity.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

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
import com.talnemex.v3.holders.VodDetailsHeaderHolder
import com.talnemex.v3.items.MovieDetailsStubItem
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.VodInfoViewHolder
import com.talnemex.widgets.BaseImageView

class MovieDetailsStubView(inflater: LayoutProvider,
                           private val router: Router,
                           private val activity: Activity) : MvpView<MovieDetailsStubActions>(), MovieDetailsStubRenderer {

    private val rootView = inflater.inflate(LayoutIds.activityMovieDetailsStub)
    private val posterImage: BaseImageView = rootView.findViewById(ResourceIds.poster) as BaseImageView
    private val toolbar: Toolbar = rootView.findViewById(ResourceIds.toolbar) as Toolbar
    private val infoContainer: LinearLayout = (rootView.findViewById(ResourceIds.infoContainer) as LinearLayout)
    /**
     * The header is inflated and added to infoContainer before the footer, so it sits above it.
     * Its callbacks do nothing while no presenter is attached.
     */
    private val headerHolder = VodDetailsHeaderHolder(
            itemView = infoContainer.inflateAndAddChild(LayoutIds.vodDetailsHeader),
            addToBookmarks = { presenter?.onTrailerClicked() },
            removeFromBookmarks = { presenter?.onPlayClicked() }
    )
    private val footerHolder = VodInfoViewHolder(infoContainer.inflateAndAddChild(LayoutIds.vodInfo), trailerClickListener = { router.showTrailer(it) })

    init {
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(view: View?) {
        activity.finishSafely()
    }

    override fun showDetails(state: MovieDetailsStubItem) {
        posterImage.setImageSource(state.info.banner)
        toolbar.title = state.info.name
        // A null favorite flag is shown as not bookmarked, and the bookmark controls are always
        // visible on this screen.
        headerHolder.bind(info = state.info, showBookmarks = true, isBookmarked = state.favorite == true)
        // The footer never shows a purchase or access-time message here.
        footerHolder.bind(item = state.info, accessTimeInfo = PurchaseMessage.Absent)
    }
}
