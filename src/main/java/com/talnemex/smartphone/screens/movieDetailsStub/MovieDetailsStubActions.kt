/*
 * Callbacks the movie stub view sends to its presenter.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

interface MovieDetailsStubActions {
    fun onPlayClicked()
    fun onTrailerClicked()
}
