/*
 * Shows a geo-restriction screen that switches between a progress bar and a content block with a
 * title, a subtitle and up to five action buttons. The presenter pushes a GeoRestrictionState into
 * renderState, which stores it and updates the UI. In a Visible state, a button shows only when
 * its callback is set. The click listeners are wired once at construction and read the stored
 * state when clicked. A click therefore runs the callback from the latest rendered Visible state,
 * and does nothing while loading or before the first render.
 */
package com.talnemex.smartphone.screens.geoRestriction

import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionView.GeoRestrictionState.LoadingState
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionView.GeoRestrictionState.Visible
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar

class GeoRestrictionView(
    val router: Router,
    inflater: LayoutProvider
) : MvpView<GeoRestrictionPresenter>() {
    /**
     * LoadingState carries no data. Visible pairs display text with optional callbacks, where a
     * null callback means that button is hidden and does nothing.
     */
    sealed class GeoRestrictionState {
        object LoadingState : GeoRestrictionState()
        data class Visible(
            val title: Spanned,
            val subtitle: String,
            val signOut: (() -> Unit)?,
            val signIn: (() -> Unit)?,
            val reportProblem: (() -> Unit)?,
            val launchInternationalVersion: (() -> Unit)?,
            val goToDownloads: (() -> Unit)?
        ) : GeoRestrictionState()
    }

    /**
     * Each view is looked up once from the inflated layout, so every id must exist in
     * screen_geo_restriction with a matching widget type, or construction fails.
     */
    private val rootView = inflater.inflate(LayoutIds.screen_geo_restriction)
    private val geoRestrictionLayout: LinearLayout = rootView.findViewById(ResourceIds.containerLayout)
    private val progressBar: AppCompatProgressBar = rootView.findViewById(ResourceIds.progress)
    private val titleView: TextView = rootView.findViewById(ResourceIds.title)
    private val subtitleView: TextView = rootView.findViewById(ResourceIds.subtitle)
    private val downloadsButton: Button = rootView.findViewById(ResourceIds.downloadsBtn)
    private val internationalButton: Button = rootView.findViewById(ResourceIds.internationalBtn)
    private val feedbackButton: Button = rootView.findViewById(ResourceIds.feedbackBtn)
    private val signOutButton: Button = rootView.findViewById(ResourceIds.signOutBtn)
    private val signInButton: Button = rootView.findViewById(ResourceIds.signInBtn)

    /**
     * Null until the first renderState call; the click handlers treat null the same as
     * LoadingState and do nothing.
     */
    private var currentState: GeoRestrictionState? = null

    /**
     * Listeners point at the handler methods rather than at the state's callbacks, so they never
     * need re-registering when the state changes.
     */
    init {
        downloadsButton.setOnClickListener(::onDownloadsClick)
        signOutButton.setOnClickListener(::onSignOutClick)
        signInButton.setOnClickListener(::onSignInClick)
        internationalButton.setOnClickListener(::onInternationalClick)
        feedbackButton.setOnClickListener(::onFeedbackClick)
    }

    /**
     * The safe cast plus null-safe invoke makes this a no-op unless the latest state is Visible
     * with goToDownloads set; the other handlers follow the same pattern.
     */
    private fun onDownloadsClick(v: View) {
        (currentState as? Visible)?.goToDownloads?.invoke()
    }

    private fun onSignOutClick(v: View) {
        (currentState as? Visible)?.signOut?.invoke()
    }

    private fun onSignInClick(v: View) {
        (currentState as? Visible)?.signIn?.invoke()
    }

    private fun onInternationalClick(v: View) {
        (currentState as? Visible)?.launchInternationalVersion?.invoke()
    }

    private fun onFeedbackClick(v: View) {
        (currentState as? Visible)?.reportProblem?.invoke()
    }

    fun renderState(state: GeoRestrictionState) {
        // Stored before the UI is updated, so a click always acts on the state currently being
        // displayed.
        currentState = state
        when (state) {
            is LoadingState -> {
                geoRestrictionLayout.setVisible(false)
                progressBar.setVisible(true)
            }
            is Visible -> {
                geoRestrictionLayout.setVisible(true)
                progressBar.setVisible(false)

                titleView.text = state.title
                subtitleView.setTextOrGone(state.subtitle)
                // Visibility follows callback presence; for example, a Visible state with only
                // signIn and reportProblem set shows just the sign-in and feedback buttons.
                downloadsButton.setVisible(state.goToDownloads != null)
                internationalButton.setVisible(state.launchInternationalVersion != null)
                feedbackButton.setVisible(state.reportProblem != null)
                signOutButton.setVisible(state.signOut != null)
                signInButton.setVisible(state.signIn != null)
            }
        }
    }
}
