/*
 * Loads the profile list and shows it each time a view attaches, with child presenters showing a
 * loading indicator while the connection is down.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ProfilesListContract
import com.talnemex.v3.interactors.profile.ProfilesLoader

class ProfilesListPresenter : MvpPresenter<ProfilesListContract>() {
    private val profilesInteractor = ProfilesLoader()

    /**
     * Bound to the view's settingsSection; the ConnectionPresenter below shows it on drop and
     * hides it on restore.
     */
    private val loadingIndicator = bindChildWithFinder(LoadingIndicatorPresenter()) { settingsSection }

    init {
        bindChildWithFinder(
            ConnectionPresenter(
                onRestored = { loadingIndicator.showLoading(false) },
                onDropped = { loadingIndicator.showLoading(true) }
            )
        ) { profilesSection }
    }

    private fun loadUsers() {
        runWhenViewAttached(profilesInteractor.toTask(
            onSuccess = { data -> view?.showProfiles(data) }
            ))
    }

    /**
     * Runs on every attach, so the list is refetched whenever the screen returns.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        loadUsers()
    }
}
