package com.talnemex.v3.activity

import com.talnemex.v3.interactors.products.GetSeriesByProductInteractor

class SeriesByProductActivity : ProductItemsActivityBase() {

    /**
     * Created once per activity instance; getInteractor always returns this same object.
     */
    private val interactor = GetSeriesByProductInteractor()

    override fun getInteractor() = interactor
}
