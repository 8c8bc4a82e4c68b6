/*
 * Lists a product's movies by giving the movies interactor to ProductItemsActivityBase.
 */
package com.talnemex.v3.activity

import com.talnemex.v3.interactors.products.GetMoviesByProductInteractor

class MoviesByProductActivity : ProductItemsActivityBase() {
    override val interactor = GetMoviesByProductInteractor()
}
