/*
 * Renders a VOD item's details footer: trailer, HTML description, purchase message and labelled
 * metadata rows such as release date, countries and credits. updateItem stores the item and
 * message, then calls updateContent, which redraws every view from them. The expand and collapse
 * buttons flip the shared expanded flag and redraw from the stored item. When collapsed, only the
 * short description and the purchase message can appear. When expanded, the trailer, full
 * description and metadata rows appear. A non-collapsible holder is always expanded, and both
 * buttons are hidden.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.html.HtmlFormatter
import com.talnemex.libcommonutils.html.ImageLoadingGetter
import com.talnemex.smartphone.ColorResources
import com.talnemex.smartphone.Colors
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.utils.RatingFormatter
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.PurchaseMessage
import com.talnemex.v3.items.TrailerItem
import com.talnemex.widgets.BaseImageView

class SeriesDetailsFooterHolder(itemView: View, onTrailerClick: (TrailerItem) -> Unit, private val collapsible: Boolean = true) {
    private var currentItem: BaseVodInfo? = null
    /**
     * This is kept so that expand and collapse can redraw with the same message that updateItem
     * last received.
     */
    private var accessTimeInfo: PurchaseMessage = PurchaseMessage.Absent

    private val resources = itemView.resources

    private val trailerLayout = itemView.findViewById<LinearLayout>(ResourceIds.trailerLayout).apply {
        // The trailer is read at click time, so nothing happens before the first updateItem or
        // when the item has no trailer.
        setOnClickListener { currentItem?.trailer?.let(onTrailerClick) }
    }

    private val trailerImageView = itemView.findViewById<BaseImageView>(ResourceIds.trailerImage)

    private val trailerTitleView = itemView.findViewById<TextView>(ResourceIds.trailerTitle)
    /**
     * LinkMovementMethod makes links in the rendered HTML clickable.
     */
    private val descriptionFullView = itemView.findViewById<TextView>(ResourceIds.descriptionFull).apply {
        movementMethod = LinkMovementMethod.getInstance()
    }
    private val descriptionShortView = itemView.findViewById<TextView>(ResourceIds.descriptionShort).apply {
        movementMethod = LinkMovementMethod.getInstance()
    }
    private val releaseDateView = itemView.findViewById<TextView>(ResourceIds.releaseDate)
    private val countriesView = itemView.findViewById<TextView>(ResourceIds.countries)
    private val directorsView = itemView.findViewById<TextView>(ResourceIds.directors)
    private val writersView = itemView.findViewById<TextView>(ResourceIds.writers)
    private val actorsView = itemView.findViewById<TextView>(ResourceIds.actors)
    private val languagesView = itemView.findViewById<TextView>(ResourceIds.languages)
    private val genresView = itemView.findViewById<TextView>(ResourceIds.genres)
    private val ageRestrictionView = itemView.findViewById<TextView>(ResourceIds.ageRestriction)
    private val contentProviderView = itemView.findViewById<TextView>(ResourceIds.contentProvider)

    private val expandButton = itemView.findViewById<Button>(ResourceIds.expandButton).apply {
        setOnClickListener { onExpandClick() }
    }
    private val collapseButton = itemView.findViewById<Button>(ResourceIds.collapseButton).apply {
        setOnClickListener { onCollapseClick() }
    }

    private val purchaseInfoView = itemView.findViewById<TextView>(ResourceIds.purchaseInfo)

    /**
     * The colour is resolved once and passed with every labelled row to RatingFormatter.
     */
    private val highlightColor = ContextCompat.getColor(itemView.context, ColorResources.highlight)

    private var currentItemId: String? = null
    /**
     * A non-collapsible holder starts expanded.
     */
    private var expanded = !collapsible

    private fun onExpandClick(): Unit {
        expanded = true
        // Before any updateItem, only the flag changes, and the next updateItem may reset it.
        currentItem?.let { updateContent(it, accessTimeInfo) }
    }

    private fun onCollapseClick(): Unit {
        expanded = false
        currentItem?.let { updateContent(it, accessTimeInfo) }
    }

    private fun updateContent(item: BaseVodInfo, purchaseInfo: PurchaseMessage): Unit {
        // The trailer needs both a trailer and the expanded state.
        trailerLayout.setVisible(item.trailer != null && expanded)

        with(DiffAdapterUtils) { trailerLayout.applyGridItemWidth(Colors.trailerItemWidth) }

        trailerTitleView.text = item.trailer?.title
        trailerImageView.setImageSource(item.trailer?.preview)

        // For example, with collapsible true and expanded false, only expand shows. With
        // collapsible false, neither button shows.
        collapseButton.setVisible(expanded && collapsible)
        expandButton.setVisible(!expanded && collapsible)

        if (purchaseInfo is PurchaseMessage.Present) {
            purchaseInfoView.setTextOrGone(purchaseInfo.describe(resources))
        } else {
            purchaseInfoView.setVisible(false)
        }

        // Re-assigning the text redraws the description once its embedded images are loaded.
        descriptionFullView.setTextOrGone(
            item.description?.takeIf { it.isNotEmpty() && expanded }?.let { description ->
                HtmlFormatter.fromHtml(
                    description,
                    ImageLoadingGetter { descriptionFullView.text = descriptionFullView.text }
                )
            }
        )

        // At most one description view gets text, chosen by expanded. An empty or null description
        // clears both.
        descriptionShortView.setTextOrGone(
            item.description?.takeIf { it.isNotEmpty() && !expanded }?.let { description ->
                HtmlFormatter.fromHtml(
                    description,
                    ImageLoadingGetter { descriptionShortView.text = descriptionShortView.text }
                )
            }
        )

        setLabeledText(releaseDateView, StringIds.releaseDate, item.releaseDate?.let { DateFormatter.formatFullDate(it) })

        // The label is chosen from the raw list size before empty entries are dropped. For
        // example, ["X", ""] gets the plural label but shows only "X".
        val countriesTitleId = if (item.countries.size == 1) StringIds.country else StringIds.countries
        val formattedCountries = item.countries.filter { it.isNotEmpty() }

        setLabeledText(countriesView, countriesTitleId, formattedCountries.joinToString())

        setLabeledText(directorsView, StringIds.directors, item.directors.formatListInfo())
        setLabeledText(writersView, StringIds.writers, item.writers.formatListInfo())
        setLabeledText(actorsView, StringIds.actors, item.actors.formatListInfo())

        val formattedLanguages = item.languages.filter { it.isNotEmpty() }
        // Languages choose the label after filtering, so ["en", ""] gets the singular label.
        val languagesTitleId = if (formattedLanguages.size == 1) StringIds.language else StringIds.languages

        setLabeledText(languagesView, languagesTitleId, formattedLanguages.joinToString())

        setLabeledText(genresView, StringIds.genres, item.genres.formatListInfo())
        setLabeledText(ageRestrictionView, StringIds.ageRestriction, item.ageRestriction)
        setLabeledText(contentProviderView, StringIds.contentProvider, item.contentProvider)
    }

    /**
     * Empty entries are dropped and the rest joined with ", ". A list of only empty strings yields
     * "", which setLabeledText treats as no value.
     */
    private fun List<String>.formatListInfo() = filter { it.isNotEmpty() }.joinToString()

    /**
     * Every labelled row is hidden when collapsed or when its text is null or empty. Otherwise,
     * the title string, highlight colour and text all go to RatingFormatter.
     */
    private fun setLabeledText(view: TextView, titleRes: Int, text: String?): Unit {
        view.setTextOrGone(
            text?.takeIf { it.isNotEmpty() && expanded }?.let {
                RatingFormatter.formatRating(view.resources.getString(titleRes), highlightColor, it)
            }
        )
    }

    fun updateItem(item: BaseVodInfo, accessTimeInfo: PurchaseMessage): Unit {
        currentItem = item
        this.accessTimeInfo = accessTimeInfo

        // A different item starts in the default expansion state.
        if (currentItemId != item.id) {
            currentItemId = item.id
            // The same id keeps the user's expand or collapse choice across repeated updates. A
            // new id returns it to the default: collapsed, or expanded when not collapsible.
            expanded = !collapsible
        }

        updateContent(item, accessTimeInfo)
    }
}
