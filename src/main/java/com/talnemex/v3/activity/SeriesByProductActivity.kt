package com.talnemex.v3.activity

import com.talnemex.v3.interactors.products.GetSeriesByProductInteractor

class SeriesByProductActivity : ProductItemsActivityBase() {

    /**
     * Created once per activity instance; interactor always returns this same object.
     */
    override val interactor = GetSeriesByProductInteractor()
}
