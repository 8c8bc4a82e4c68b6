/*
 * Contract the stub presenter uses to push movie details to its view.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

import com.talnemex.v3.items.MovieDetailsStubItem

interface MovieDetailsStubRenderer {
    fun showDetails(state: MovieDetailsStubItem)
}
