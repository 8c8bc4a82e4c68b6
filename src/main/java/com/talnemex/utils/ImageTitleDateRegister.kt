/*
 * Creates an ImageTitleDateViewHolder per view; its ImageTitleDateClick sends special items to
 * showNewsAndPlay and all other items to content details.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ImageTitleDateItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ImageTitleDateViewHolder

internal class ImageTitleDateRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ImageTitleDateItem> {
    override fun invoke(scope: Unit, view: View) = ImageTitleDateViewHolder(view, ImageTitleDateClick(router))
}
