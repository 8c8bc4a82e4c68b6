package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.io.Serializable

/**
 * The footer text of a product page.
 */
data class FeaturedProductFooterItem(val text: String) : Identifiable, Serializable {
    override val id: String
        get() = "footer"
}
