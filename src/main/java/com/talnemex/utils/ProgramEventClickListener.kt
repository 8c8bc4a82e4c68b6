/*
 * Opens details for a tapped program event by its content identity alone, with no ItemKey.
 */
package com.talnemex.utils

import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router

class ProgramEventClickListener(private val router: Router) {
    fun onItemClick(item: ProgramEventInfoItem) = router.showContentDetails(item.contentIdentity)
}
