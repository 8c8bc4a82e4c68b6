/*
 * Binds a single Image item straight into the image view.
 */
package com.talnemex.v3.viewholders

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.Image
import com.talnemex.widgets.BaseImageView

class ImageViewHolder(itemView: View) : ItemViewHolder<Image>(itemView) {
    private val imageView = itemView.findViewById<BaseImageView>(ResourceIds.image)

    override fun bindItem(item: Image) {
        imageView.setImageSource(item)
    }
}
