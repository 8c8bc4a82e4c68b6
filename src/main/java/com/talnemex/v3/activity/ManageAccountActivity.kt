/*
 * Hosts the account-management screen. Its ManageAccountView takes a progress bar, a field
 * container and input layouts for email, country, city, postcode and address. Both the toolbar's
 * up action and the back button go to the presenter first.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.ManageAccountContract
import com.talnemex.v3.presenter.ManageAccountPresenter
import com.talnemex.v3.view.ManageAccountView

class ManageAccountActivity : MvpActivity<ManageAccountPresenter, ManageAccountContract>() {

    /**
     * Uses the same rule as onBackPressed: default up navigation runs only when there is no
     * presenter or it returns false.
     */
    override fun navigateUp() {
        with(presenter) {
            if (this == null || !onBackPressed()) {
                super.navigateUp()
            }
        }
    }

    override fun createPresenter(): ManageAccountPresenter = ManageAccountPresenter()

    /**
     * The return type is narrowed to the concrete ManageAccountView. The layout is set before the
     * seven lookups.
     */
    override fun createView(): ManageAccountView {
        setContentView(LayoutIds.activity_manage_account)
        return ManageAccountView(
            findViewById(ResourceIds.pb_load),
            findViewById(ResourceIds.field_container),
            findViewById(ResourceIds.til_email),
            findViewById(ResourceIds.til_country),
            findViewById(ResourceIds.til_city),
            findViewById(ResourceIds.til_postcode),
            findViewById(ResourceIds.til_address),
            this
        )
    }

    override fun onBackPressed() {
        with(presenter) {
            if (this == null || !onBackPressed()) {
                super.onBackPressed()
            }
        }
    }
}
