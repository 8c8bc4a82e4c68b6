/*
 * Product-items screen that gives ProductItemsActivityBase GetChannelsByProductInteractor as its
 * interactor.
 */
package com.talnemex.v3.activity

import com.talnemex.v3.interactors.products.GetChannelsByProductInteractor

class ChannelsByProductActivity : ProductItemsActivityBase() {
    override val interactor = GetChannelsByProductInteractor()
}
