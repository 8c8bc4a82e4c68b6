/*
 * Renders a news-details screen from a content state. The loading indicator and offline label
 * follow the state. Content fills the toolbar title, a details holder and the preview image. The
 * holder is created on the first content state and reused for every later one.
 */
package com.talnemex.v3.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.contract.NewsDetailsContract
import com.talnemex.v3.holders.NewsDetailsHolder
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.widgets.BaseImageView

class NewsDetailsView(
    private val inflater: LayoutInflater,
    private val detailsContainer: ViewGroup,
    private val offlineLabel: View,
    private val loadingIndicator: View,
    private val toolbar: Toolbar,
    private val imageView: BaseImageView
) : MvpView<Any>(), NewsDetailsContract {
    private var holder: NewsDetailsHolder? = null
    override fun showState(state: ContentState<NewsDetailsItem>) {
        loadingIndicator.setVisible(state is ContentState.Loading)
        offlineLabel.setVisible(state is ContentState.Empty)

        if (state is ContentState.Content) {
            val details = state.content
            // With no publication time the title becomes an empty string rather than keeping the
            // previous one.
            toolbar.title = details.info.publishedAt?.let { NewsDetailsHolder.formatDateTime(it, toolbar.context) } ?: ""
            (holder ?: createHolder().also { holder = it }).renderContent(details)
            imageView.setImageSource(details.preview)
        }
    }

    private fun createHolder(): NewsDetailsHolder = NewsDetailsHolder(inflater.inflate(LayoutIds.item_details_news, detailsContainer, true))
}
