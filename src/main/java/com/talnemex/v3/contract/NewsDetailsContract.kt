/*
 * News details view that renders a content state of one news item.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.NewsDetailsItem

interface NewsDetailsContract {
    fun showState(state: ContentState<NewsDetailsItem>)
}
