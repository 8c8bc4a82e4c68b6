/*
 * Forwards a clicked match highlight to the router as the whole item, not as an identity.
 */
package com.talnemex.utils

import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router

internal class MatchHighlightClick(private val router: Router) :
    (MatchHighlightItem) -> Unit {
    override fun invoke(item: MatchHighlightItem) {
        router.showHighlight(item)
    }
}
