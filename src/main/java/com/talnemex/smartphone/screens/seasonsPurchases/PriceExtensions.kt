package com.talnemex.smartphone.screens.seasonsPurchases

import com.talnemex.v3.items.Price
import com.talnemex.v3.items.SimplePrice

/**
 * The price as a single display price, the way [SimplePrice.fromBestPrice] builds one: no
 * formatted text for a zero price (shown as free), and no "from" prefix.
 */
internal val Price.simplePrice: SimplePrice
    get() = SimplePrice(money.value, money.takeIf { it.value > 0 }?.formatted, false)
