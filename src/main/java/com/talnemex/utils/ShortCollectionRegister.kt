package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.CollectionHeaderItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortCollectionViewHolder

/**
 * The holder is typed for CollectionHeaderItem, while its click handler takes
 * ShortCollectionItem.
 */
internal class ShortCollectionRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<CollectionHeaderItem> {
    override fun invoke(scope: Unit, view: View) =
        ShortCollectionViewHolder(view, ShortCollectionClick(router))
}
