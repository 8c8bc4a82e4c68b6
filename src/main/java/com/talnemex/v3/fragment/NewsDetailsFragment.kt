/*
 * Shows one news article whose id comes from the "id" argument. The view gets the layout inflater,
 * content container, toolbar, preview image, offline label and loading indicator.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.presenter.NewsDetailsPresenter
import com.talnemex.v3.view.NewsDetailsView

class NewsDetailsFragment : PageItemFragment<NewsDetailsPresenter, NewsDetailsView>() {

    override val layoutId: Int = LayoutIds.fragment_news_details

    /**
     * The "id" argument is read as a Serializable and cast to String. If it is absent or not a
     * String, the safe cast yields null and the !! throws a NullPointerException.
     */
    override fun createMvpPresenter() = NewsDetailsPresenter((arguments?.getSerializable("id") as? String)!!)

    override fun createViewWithActivity(view: View, activity: FragmentActivity): NewsDetailsView {
        return NewsDetailsView(
            layoutInflater,
            detailsContainer = view.findViewById(ResourceIds.content_container),
            offlineLabel = view.findViewById(ResourceIds.offline),
            loadingIndicator = view.findViewById(ResourceIds.progress_indicator),
            toolbar = view.findViewById(ResourceIds.toolbar),
            imageView = view.findViewById(ResourceIds.preview)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setForceToolbar(true)
    }
}
