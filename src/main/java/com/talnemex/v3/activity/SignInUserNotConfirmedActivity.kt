/*
 * Screen for a user whose account is not confirmed. It reads the credentials from the launching
 * intent and passes them to a CredentialsPresenter. It shows a SupportConfirmView over the
 * ask-for-support and resend-code views.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.CredentialsPresenter
import com.talnemex.v3.view.SupportConfirmView

class SignInUserNotConfirmedActivity : MvpActivity<CredentialsPresenter, SupportConfirmView>() {
    /**
     * Each extra is read lazily on first use, which here is inside createPresenter. A missing
     * bundle or key throws NullPointerException through the !! operator.
     */
    private val phoneOrEmail by lazy {
        intent.extras?.getString("phone_or_email")!!
    }
    private val password by lazy {
        intent.extras?.getString("password")!!
    }
    private val usernameType by lazy {
        // A stored value that is not a UserAvailabilityItem.Type throws ClassCastException on this
        // cast.
        intent.extras?.getSerializable("username_type")!! as UserAvailabilityItem.Type
    }

    override fun createPresenter(): CredentialsPresenter {
        return CredentialsPresenter(
            phoneOrEmail = phoneOrEmail,
            password = password,
            accountType = usernameType
        )
    }

    override fun createView(): SupportConfirmView {
        setContentView(LayoutIds.userIsNotConfirmedView)
        setTitle(R.string.user_is_not_confirmed)

        return SupportConfirmView(
            router = RouterImpl(this),
            askForSupport = findViewById(R.id.askForSupport),
            reconfirmView = findViewById(R.id.resendAuthCode)
        )
    }
}
