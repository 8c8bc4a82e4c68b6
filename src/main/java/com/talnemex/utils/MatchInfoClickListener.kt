/*
 * Opens content details for a tapped match, passing its identity and an ItemKey built from the
 * item.
 */
package com.talnemex.utils

import com.talnemex.difflist.ItemKey
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.navigation.Router

class MatchInfoClickListener(private val router: Router) {
    fun onItemClick(item: MatchInfoItem) = router.showContentDetails(item.contentIdentity, ItemKey.of(item))
}
