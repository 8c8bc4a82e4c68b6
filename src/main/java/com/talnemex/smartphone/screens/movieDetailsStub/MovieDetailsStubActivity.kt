/*
 * Hosts the movie stub screen. It builds the presenter from the launching intent's movie id, and
 * builds the view from this activity's layout and a router bound to it.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

class MovieDetailsStubActivity : MvpActivity<MovieDetailsStubPresenter, MovieDetailsStubView>() {
    override fun createPresenter(): MovieDetailsStubPresenter {
        // Throws if the intent has no "id" string extra.
        val id = intent.getStringExtra("id")!!
        return MovieDetailsStubPresenter(id)
    }

    override fun createView(): MovieDetailsStubView {
        return MovieDetailsStubView(ActivityLayoutProvider(this), RouterImpl(this), this)
    }
}
