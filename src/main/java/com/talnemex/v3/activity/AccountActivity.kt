/*
 * Account screen in MVP form. createPresenter supplies an AccountPresenter. createView inflates
 * the account layout and gives AccountView this activity and the progress, subscriptions, cards,
 * manage-account, change-password, security, promo-code, purchases and sign-out views, plus a
 * router bound to this activity.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.AccountContract
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.AccountPresenter
import com.talnemex.v3.view.AccountView

class AccountActivity : MvpActivity<AccountPresenter, AccountContract>() {
    override fun createPresenter() = AccountPresenter()

    override fun createView(): AccountContract {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(LayoutIds.account)

        return AccountView(
            this,
            findViewById(ResourceIds.progress),
            findViewById(ResourceIds.subscriptions),
            findViewById(ResourceIds.cards),
            findViewById(ResourceIds.manageAccount),
            findViewById(ResourceIds.changePassword),
            findViewById(ResourceIds.security),
            findViewById(ResourceIds.promoCode),
            findViewById(ResourceIds.purchases),
            RouterImpl(this),
            findViewById(ResourceIds.signOut)
        )
    }
}
