/*
 * Drives the geo-restriction screen: once a view attaches, settings are fetched from
 * GeoRestrictionSettingsRepository and cached in a field. They become a Visible state whose action
 * callbacks are present only when their conditions hold. Each later attach re-renders from the
 * cached settings. Sign-out shows a loading state and hands the work to the interactor held in
 * taskRunner.
 */
package com.talnemex.smartphone.screens.geoRestriction

import com.talnemex.api.AccessTokenStore
import com.talnemex.features.geoRestriction.GeoRestrictionSettings
import com.talnemex.features.geoRestriction.GeoRestrictionSettingsRepository
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.interactors.profile.SignOutInteractor

class GeoRestrictionPresenter : MvpPresenter<GeoRestrictionView>() {
    private val taskRunner = SignOutInteractor()

    /**
     * Null until the repository load finishes; renderState does nothing while it is null, so no
     * state is drawn before then.
     */
    private var settings: GeoRestrictionSettings? = null

    init {
        launchWhenViewAttached {
            settings = GeoRestrictionSettingsRepository.getSettings()
            renderState()
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        renderState()
    }

    private fun renderState() {
        val settings = settings ?: return
        withView {
            // Each action is passed as a function reference, or as null via takeIf; for example,
            // signIn is null unless login is needed and the settings allow VIP access.
            renderState(
                GeoRestrictionView.GeoRestrictionState.Visible(
                    title = settings.title,
                    subtitle = settings.subtitle,
                    signOut = ::signOut.takeIf { AccessTokenStore.isAuthEnabled() && AccessTokenStore.hasAccessToken() && !OfflineModeManager.isOffline },
                    signIn = ::signIn.takeIf { AccessTokenStore.needsLogin() && settings.allowVipAccess },
                    reportProblem = ::reportProblem.takeIf { settings.useFeedback },
                    launchInternationalVersion = ::launchInternationalVersion.takeIf { settings.internationalVersionLink != null },
                    goToDownloads = ::goToDownloads.takeIf { DownloadsManager.instance.isFeatureEnabled() }
                )
            )
        }
    }

    private fun signIn() {
        withView { router.showSignIn() }
    }

    private fun signOut() {
        withView {
            // The loading state stays until the lambda below calls renderState, which rebuilds the
            // Visible state from the cached settings and re-checks the sign-in and sign-out
            // conditions.
            renderState(GeoRestrictionView.GeoRestrictionState.LoadingState)
            runWhenAlive(taskRunner.toTask {
                renderState()
            })
        }
    }

    private fun launchInternationalVersion() {
        // Returns silently when no link is configured, matching the null launch callback in the
        // rendered state.
        val link = settings?.internationalVersionLink ?: return
        withView { router.openUrl(link, true) }
    }

    private fun goToDownloads() {
        withView { router.showDownloads() }
    }

    private fun reportProblem() {
        withView { router.showFeedback() }
    }

}
