package com.talnemex.v3.contract

/**
 * The promo products view, as its presenter sees it.
 */
typealias PromoProductsContract = PromoProductsPageContract
