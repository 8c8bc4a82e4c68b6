/*
 * Hands a tapped short banner to the Router to open it.
 */
package com.talnemex.utils

import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.navigation.Router

class ShortBannerClickListener(private val router: Router) {
    fun onItemClick(item: ShortBannerItem) = router.openBanner(item)
}
