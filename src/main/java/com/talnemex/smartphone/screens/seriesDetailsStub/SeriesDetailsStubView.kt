/*
 * Builds the series details stub screen from the stb_activity_vod layout, adding a header and an
 * episodes footer to infoContainer. showVodInfo fills the banner, toolbar title, header and footer
 * from one BaseVodInfo. Trailer requests from the footer go to the router, and toolbar navigation
 * finishes the activity.
 */
package com.talnemex.smartphone.screens.seriesDetailsStub

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.v3.holders.SeriesDetailsFooterHolder
import com.talnemex.v3.holders.VodDetailsHeaderHolder
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.BaseImageView
import app.android.core.finishSafely

class SeriesDetailsStubView(
    inflater: LayoutProvider,
    private val router: Router,
    private val activity: Activity
) : MvpView<SeriesDetailsStubPresenter>(), SeriesDetailsStubViewContract {

    private val rootView = inflater.inflate(R.layout.stb_activity_vod)
    /**
     * Field initializers run in order, so the header layout is added to infoContainer before the
     * footer layout.
     */
    private val headerHolder =
        VodDetailsHeaderHolder(
            rootView.findViewById<LinearLayout>(R.id.infoContainer).inflateAndAddChild(R.layout.stb_header_info_layout)
        )

    private val footerHolder =
        SeriesDetailsFooterHolder(
            rootView.findViewById<LinearLayout>(R.id.infoContainer).inflateAndAddChild(R.layout.stb_footer_episodes_layout),
            {
                router.showTrailer(it)
            },
            false
        )

    init {
        rootView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity.finishSafely()
        }
    }

    override fun showVodInfo(state: BaseVodInfo) {
        rootView.findViewById<BaseImageView>(R.id.image).setImageSource(state.banner)
        rootView.findViewById<Toolbar>(R.id.toolbar).title = state.name

        headerHolder.bind(state)
        // The footer gets PurchaseMessage.Absent, so no purchase message is shown.
        footerHolder.updateItem(state, PurchaseMessage.Absent)
    }
}
