/*
 * Fills a VOD detail panel from one BaseVodInfo and a purchase message. bind stores the item and
 * then fills each labeled field through setTextOrHide, which pairs a string-resource title with
 * the value in the secondary text color and turns null or empty values into null. The trailer tile
 * shows only when the item has a trailer, and a click on it sends the trailer of the last bound
 * item to the listener. The class wraps a plain view rather than extending a list holder, so the
 * caller owns the view and calls bind whenever the data changes.
 */
package com.talnemex.v3.viewholders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.android.html.htmlToLinkedSpannable
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.IntegerIds
import com.talnemex.smartphone.PluralIds
import com.talnemex.smartphone.R
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.RatingFormatter
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.TrailerItem
import com.talnemex.widgets.BaseImageView
import java.util.Locale

class VodInfoViewHolder(private val view: View, private val trailerClickListener: (TrailerItem) -> Unit) {
    private val resources = view.resources
    private val trailerLayout: LinearLayout = view.findViewById(R.id.trailer_wrapper)
    private val posterView: BaseImageView = view.findViewById(R.id.trailer)
    private val nameView: TextView = view.findViewById(R.id.trailer_name)
    private val descriptionView: TextView = view.findViewById(R.id.description)
    private val releaseDateView: TextView = view.findViewById(R.id.release_date)
    private val countriesView: TextView = view.findViewById(R.id.country)
    private val directorsView: TextView = view.findViewById(R.id.directors)
    private val writersView: TextView = view.findViewById(R.id.writers)
    private val actorsView: TextView = view.findViewById(R.id.actors)
    private val languagesView: TextView = view.findViewById(R.id.language)
    private val genresView: TextView = view.findViewById(R.id.genres)
    private val ageRestrictionView: TextView = view.findViewById(R.id.age_restriction)
    private val durationMinsView: TextView = view.findViewById(R.id.duration_mins)
    private val purchaseInfoView: TextView = view.findViewById(R.id.purchase_info)
    private val contentProviderView: TextView = view.findViewById(R.id.content_provider)

    private val textColor = ContextCompat.getColor(view.context, Colors.secondaryText)

    /**
     * This is the last bound item. It stays null until bind runs, so trailer clicks before that
     * are ignored.
     */
    private var vodInfo: BaseVodInfo? = null

    init {
        trailerLayout.setOnClickListener { onTrailerClicked(it) }
        // LinkMovementMethod lets the links in the HTML description spannable receive taps.
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onTrailerClicked(view: View) {
        vodInfo?.trailer?.let { trailerClickListener(it) }
    }

    private fun setTextOrHide(view: TextView, @StringRes title: Int, value: String?) {
        // Empty and null values both become null, so setTextOrGone never receives a bare title
        // with no value.
        view.setTextOrGone(value?.takeIf { it.isNotEmpty() }?.let {
            RatingFormatter.formatRating(view.resources.getString(title), textColor, it)
        })
    }

    fun bind(item: BaseVodInfo, accessTimeInfo: PurchaseMessage) {
        vodInfo = item
        // Only a Present message has text; every other kind hides the purchase line.
        when (accessTimeInfo) {
            is PurchaseMessage.Present -> purchaseInfoView.setTextOrGone(accessTimeInfo.describe(resources))
            else -> purchaseInfoView.setVisible(false)
        }
        trailerLayout.setVisible(item.trailer != null)
        // Sizes the trailer tile to the grid width given by IntegerIds.gridWidth.
        DiffAdapterUtils.applyGridItemWidth(trailerLayout, IntegerIds.gridWidth)
        // The name and preview are set even when there is no trailer, passing null, so a reused
        // panel does not keep the previous trailer.
        nameView.text = item.trailer?.title
        posterView.setImageSource(item.trailer?.preview)
        descriptionView.setTextOrGone(item.description?.takeIf { it.isNotEmpty() }?.htmlToLinkedSpannable())
        setTextOrHide(releaseDateView, StringIds.releaseDate, item.releaseDate?.let { DateFormatter.formatFullDate(it) })
        // The singular or plural label is chosen from the count of non-empty entries. For example,
        // ["France", ""] counts 1, so it takes the country label and joins to "France".
        setTextOrHide(countriesView, if (item.countries.count { it.isNotEmpty() } == 1) StringIds.country else StringIds.countries, item.countries.filter { it.isNotEmpty() }.joinToString())
        setTextOrHide(directorsView, StringIds.directors, item.directors.filter { it.isNotEmpty() }.joinToString())
        setTextOrHide(writersView, StringIds.writers, item.writers.filter { it.isNotEmpty() }.joinToString())
        setTextOrHide(actorsView, StringIds.actors, item.actors.filter { it.isNotEmpty() }.joinToString())
        val languages = item.languages.filter { it.isNotEmpty() }
        setTextOrHide(languagesView, if (languages.size == 1) StringIds.language else StringIds.languages, languages.joinToString())
        setTextOrHide(genresView, StringIds.genres, item.genres.filter { it.isNotEmpty() }.joinToString())
        setTextOrHide(ageRestrictionView, StringIds.ageRestriction, item.ageRestriction)
        setTextOrHide(contentProviderView, StringIds.contentProvider, item.contentProvider)
        // A missing, zero or negative duration fails mins > 0, so takeIf returns null and the row
        // is hidden. A duration of 95 formats as "95 " plus the plural minutes word for 95, using
        // the default locale.
        setTextOrHide(durationMinsView, StringIds.duration, (item.durationMins ?: 0).let { mins -> String.format(Locale.getDefault(), "%d %s", mins, view.resources.getQuantityString(PluralIds.minutes, mins)).takeIf { mins > 0 } })
    }
}
