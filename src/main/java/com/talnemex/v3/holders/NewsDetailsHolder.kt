/*
 * Fills a news details view: the body HTML goes into a web view that sends link taps to an outside
 * app, and the date and title go into text views. renderItem unwraps a player news entry and
 * passes it to renderContent, which uses formatDateTime for the date text.
 */
package com.talnemex.v3.holders

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.DateFormatter
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.widgets.ExtendedWebView
import java.util.Date

class NewsDetailsHolder(rootView: View) {

    private val titleView: TextView = rootView.findViewById(ResourceIds.title)
    private val dateView: TextView = rootView.findViewById(ResourceIds.date_text_view)
    private val contentView: ExtendedWebView = rootView.findViewById(ResourceIds.content_web_view)

    fun renderItem(news: PlayerContent.News?) {
        renderContent(news?.item)
    }

    fun renderContent(news: NewsDetailsItem?) {
        // A null item or body loads empty HTML.
        contentView.loadHtml(news?.bodyHtml ?: "")
        contentView.setShouldOverrideUrlLoadingCallback { url ->
            try {
                contentView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // No installed app handles this link; leave it unopened.
            }
            // Returns true for every link, whether or not an app opened it.
            true
        }

        // The date view shows text only when a publish date exists; otherwise setTextOrGone gets
        // null.
        dateView.setTextOrGone(news?.info?.publishedAt?.let { formatDateTime(it, dateView.context) })
        titleView.setTextOrGone(news?.info?.title)
    }

    companion object {
        /**
         * Joins the date part from formatDateOrToday with StringIds.date_format and the time part,
         * with a comma and space between them.
         */
        fun formatDateTime(dateTime: Date, context: Context): String {
            return DateFormatter.formatDateOrToday(dateTime, context, StringIds.date_format) + ", " + DateFormatter.formatTime(
                dateTime,
                context
            )
        }
    }
}
