/*
 * Lets the diff list tell content rows apart by the content's own id.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.items.ContentToPurchase

data class ContentToPurchaseWrapper(val content: ContentToPurchase) : Identifiable {
    override val id = content.id
}
