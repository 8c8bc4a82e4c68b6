/*
 * Opens content details for a clicked programme event, using only its content identity and no list
 * key.
 */
package com.talnemex.utils

import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.navigation.Router

internal class EventClick(private val router: Router) : (ProgramEventInfoItem) -> Unit {
    override fun invoke(item: ProgramEventInfoItem) {
        router.showContentDetails(item.contentIdentity)
    }
}
