/*
 * Binds a ShortBannerItem into a banner image with an optional title and subtitle drawn over a
 * shadow strip. The shadow shows only when there is text. In that case, the item's horizontal
 * gravity aligns both text views, and its vertical gravity places the strip at the top or bottom
 * with a matching gradient drawable. The two maps translate the item's gravity enums into Android
 * Gravity constants.
 */
package com.talnemex.v3.viewholders

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.isVisible
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.typeface.TypefaceUtils
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.widgets.BaseImageView

class ShortBannerViewHolder(itemView: View,
                            onItemClick: (item: ShortBannerItem) -> Unit) : ItemViewHolder<ShortBannerItem>(itemView, onItemClick) {
    private val bannerImage: BaseImageView = itemView.findViewById(R.id.banner_image)
    private val title: AppCompatTextView = itemView.findViewById(R.id.banner_title)
    private val subtitle: AppCompatTextView = itemView.findViewById(R.id.subtitle)
    private val shadow: LinearLayout = itemView.findViewById(R.id.shadow)

    private val verticalGravities = mapOf(
            ShortBannerItem.VerticalBannerGravity.TOP to Gravity.TOP,
            ShortBannerItem.VerticalBannerGravity.BOTTOM to Gravity.BOTTOM
    )

    private val horizontalGravities = mapOf(
            ShortBannerItem.HorizontalBannerGravity.LEFT to Gravity.START,
            ShortBannerItem.HorizontalBannerGravity.CENTER to Gravity.CENTER,
            ShortBannerItem.HorizontalBannerGravity.RIGHT to Gravity.END
    )

    init {
        // Optional custom font for the title, configured through resources
        val typefaceString = title.context.getString(R.string.banner_title_typeface)
        // An empty resource string means no custom font, and the default typeface is kept.
        if (typefaceString.isNotEmpty()) {
            title.typeface = TypefaceUtils.load(typefaceString)
        }
    }

    override fun bindItem(item: ShortBannerItem) {
        title.text = item.title
        subtitle.text = item.subtitle

        // Posting runs the image load later on the view's message queue, after this bind returns.
        bannerImage.post { bannerImage.setImageSource(item.poster) }

        // The text counts as visible if either the title or the subtitle is non-empty.
        val textIsVisible = item.title.isNullOrEmpty().not() || item.subtitle.isNullOrEmpty().not()
        shadow.setVisible(textIsVisible)

        // When the shadow is hidden, the alignment and background are left as the previous bind
        // set them.
        if (shadow.isVisible) {
            title.gravity = item.horizontalGravity?.let {
                horizontalGravities[it]
            } ?: Gravity.START
            subtitle.gravity = item.horizontalGravity?.let {
                horizontalGravities[it]
            } ?: Gravity.START
            // Null or unmapped gravities fall back to START for the text and BOTTOM for the strip.
            // For example, verticalGravity TOP gives Gravity.TOP and shadow_top, while null gives
            // Gravity.BOTTOM and shadow_bottom.
            val gravity = item.verticalGravity?.let {
                verticalGravities[it]
            } ?: Gravity.BOTTOM
            (shadow.layoutParams as? FrameLayout.LayoutParams)?.let {
                // Params are reassigned only when the gravity changes, since setting layout params
                // requests a new layout. If the params are not FrameLayout params, vertical
                // placement is skipped.
                if (it.gravity != gravity) {
                    it.gravity = gravity
                    shadow.layoutParams = it
                }
            }
            shadow.setBackgroundResource(if (item.verticalGravity == ShortBannerItem.VerticalBannerGravity.TOP)
                R.drawable.shadow_top else R.drawable.shadow_bottom)
        }
    }

}
