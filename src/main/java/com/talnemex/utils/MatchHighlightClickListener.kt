/*
 * Forwards a tapped match highlight straight to the Router, which opens it.
 */
package com.talnemex.utils

import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router

class MatchHighlightClickListener(private val router: Router) {
    fun onItemClick(item: MatchHighlightItem) = router.showHighlight(item)
}
