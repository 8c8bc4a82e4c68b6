/*
 * List row holding an optional list of conflicting names; its constant id allows only one such row
 * per list.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.difflist.Identifiable

data class ConflictsItem(val conflicts: List<String>?) : Identifiable {
    override val id: String
        get() = "ConflictsItem"
}
