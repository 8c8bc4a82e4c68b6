/*
 * Binds an authentication screen to its presenter and router: observable fields feed data binding,
 * click handlers forward to the presenter or router, and the contract callbacks from the presenter
 * write back into those fields. The social-button flags and form-layout flags are read from
 * AuthConfigManager once, when the view is constructed, so an existing instance does not see a
 * later config change. infoText and titleText, by contrast, are recomputed on every read.
 * Subclasses supply the presenter type and may override page selection.
 */
package com.talnemex.v3.view

import android.text.Html
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.utils.AuthConfigManager
import com.talnemex.utils.UserAvailabilityHelper
import com.talnemex.v3.contract.AuthPresenterContract
import com.talnemex.v3.contract.AuthViewContract
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.AuthConfigItem.AuthType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock

open class AuthView<TPresenter : AuthPresenterContract> (
        viewContext: ViewContext,
        protected val router: Router
) :
        ObservableMvpView<TPresenter>(viewContext),
        AuthViewContract {
    val vkEnabled = AuthConfigManager.authConfig.socialLoginTypes.contains(SocialType.VK)
    val facebookEnabled = AuthConfigManager.authConfig.socialLoginTypes.contains(SocialType.FACEBOOK)
    /**
     * These are visibility ints rather than booleans: with two social types multipleSocial is
     * VISIBLE and singleSocial is GONE, with one it is the reverse, and with none both are GONE.
     */
    val multipleSocial = (AuthConfigManager.authConfig.socialLoginTypes.size > 1).toVisibility()
    val singleSocial = (AuthConfigManager.authConfig.socialLoginTypes.size == 1).toVisibility()
    val visible = ObservableBoolean()
    val loginEnabled = ObservableBoolean()
    val socialOnly = (AuthConfigManager.authConfig.loginFormType == AuthConfigItem.LoginFormType.SOCIAL_ONLY).toVisibility()
    val explicitForm = (AuthConfigManager.authConfig.loginFormType == AuthConfigItem.LoginFormType.EXPLICIT).toVisibility()
    val phoneNumberField = ObservableField("")
    val authError = ObservableField("")
    val passwordHint = ObservableField<String>()
    val recoveryError = ObservableField<String>()
    /**
     * This stays null until onAuthTypeChanged first runs, and a null type is not NONE, so infoText
     * and titleText render the configured HTML before then.
     */
    private val authType = ObservableField<AuthType>()
    val infoText: CharSequence
        get() = if (authType.get() == AuthType.NONE) "" else {
            Html.fromHtml(AuthConfigManager.authConfig.infoHtml)
        }
    val titleText: CharSequence
        get() = if (authType.get() == AuthType.NONE) "" else {
            Html.fromHtml(AuthConfigManager.authConfig.titleHtml)
        }

    override val navigator: Router
        get() = router

    override val viewState = InputFieldViewModel(viewContext)
    override val dialogHelper = SearchInputPresenter(viewContext)

    companion object {
        private fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE
    }

    fun onSmsRequested() {
        presenter?.signInMsisdn()
    }

    fun onEmailRequested() {
        presenter?.signIn()
    }

    fun onSocialLoginRequested() {
        // VK takes precedence when it is configured; every other case goes to signInFB.
        if (vkEnabled) presenter?.signInVK() else presenter?.signInFB()
    }

    fun onSupportClicked() {
        router.showFeedback()
    }

    /**
     * Stores the type for the text getters, then updates the input type and password hint for it,
     * and sets visibility last.
     */
    override fun onAuthTypeChanged(show: Boolean, type: AuthType) {
        authType.set(type)
        viewState.setInputType(type)
        passwordHint.set(UserAvailabilityHelper.getPasswordHint(type))
        visible.set(show)
    }

    override fun setLoginEnabled(enabled: Boolean) = loginEnabled.set(enabled)

    override fun showProgress() = loading.set(true)

    override fun hideProgress() = loading.set(false)

    override fun setPhoneNumber(phoneNumber: String) = phoneNumberField.set(phoneNumber)

    override fun showAuthError(error: String) = authError.set(error)

    override fun clearRecoveryError() = recoveryError.set("")

    override fun showRecoveryError(error: String) = recoveryError.set(error)

    override fun showDialog(dialogState: AlertDialogState) = Unit

    /**
     * The isFinishing check stops a repeated close from finishing an activity already on its way
     * out; with no activity attached it does nothing.
     */
    override fun close() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    override fun resolveSmartLock(resolvable: SmartLock.Resolvable) {
        // Skipped when the view has no activity attached.
        activity?.let { resolvable.resolve(it) }
    }

    override fun onVkClicked() = router.openSocialSignIn(SocialType.VK)

    /**
     * Ignores the selected page and always returns to the main screen; TypedAuthView overrides
     * this.
     */
    override fun onPageSelected(page: PageItem) = router.showResumeMain()

    override fun onFacebookClicked() = router.openSocialSignIn(SocialType.FACEBOOK)

}
