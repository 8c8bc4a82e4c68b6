/*
 * Shows a featured product banner: image, title, subtitle, an optional caption and a fixed set of
 * feature rows taken from the layout. The rows are found once from the container's children. Bind
 * fills as many rows as the banner has features and hides the rest.
 */
package com.talnemex.v3.holders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.getChildren
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.widgets.BaseImageView

class FeaturedBannerHolder(rootView: View, onImageLoaded: ((Drawable?) -> Unit)? = null) {
    private val image = rootView.findViewById<BaseImageView>(R.id.image)
    private val title = rootView.findViewById<TextView>(R.id.title)
    private val subtitle = rootView.findViewById<TextView>(R.id.subtitle)
    private val caption = rootView.findViewById<TextView>(R.id.caption)
    /**
     * The row count is fixed by the layout; banner features beyond that count are never shown.
     */
    private val features = rootView.findViewById<LinearLayout>(R.id.featuresContainer).getChildren().map {
        FeatureHolder(
            it,
            it.findViewById(R.id.label),
            it.findViewById(R.id.icon)
        )
    }

    init {
        // When no callback is given, the image's listener is left as it is.
        onImageLoaded?.also {
            image.imageLoadedListener = it
        }
    }

    fun bind(banner: FeaturedProductBannerItem, captionText: String? = null) {
        image.setImageSource(banner.image)
        title.text = banner.title
        subtitle.text = banner.subtitle
        caption.text = captionText
        features.forEachIndexed { index, holder ->
            banner.features.getOrNull(index)?.let {
                holder.icon.setImageSource(it.icon)
                holder.label.text = it.name
            }
            // Rows past the end of banner.features are hidden, e.g. 3 features on 5 rows hides the
            // last 2; the hidden rows keep their old icon and label.
            holder.root.setVisible(banner.features.getOrNull(index) != null)
        }
    }

    private class FeatureHolder(val root: View, val label: TextView, val icon: BaseImageView)
}
