package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemClickListener
import com.talnemex.features.player.related.WithRelatedContextItem
import com.talnemex.v3.navigation.Router

/** Plays the wrapped item and keeps the related-content context it was shown in. */
internal class RelatedItemClick(private val router: Router) : ItemClickListener<WithRelatedContextItem<*>> {
    override fun onClick(item: WithRelatedContextItem<*>, clickedViews: List<View>) {
        router.playItem(item.contentIdentity, relatedContext = item.relatedContentContext)
    }
}
