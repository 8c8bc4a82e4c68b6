/*
 * PIN-creation screen in MVP form. The presenter gets the "enable_parental_control" extra (false
 * when missing), and the view gets this activity and the PIN input.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.CreatePinCodeContract
import com.talnemex.v3.presenter.CreatePinCodePresenter
import com.talnemex.v3.view.CreatePinCodeView

class CreatePinCodeActivity : MvpActivity<CreatePinCodePresenter, CreatePinCodeContract>() {
    override fun createPresenter() = CreatePinCodePresenter(
        intentExtras.getBoolean("enable_parental_control", false)
    )

    override fun createView(): CreatePinCodeContract {
        setContentView(LayoutIds.createPinCode)
        return CreatePinCodeView(this, findViewById(ResourceIds.pinInput))
    }
}
