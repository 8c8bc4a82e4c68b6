/*
 * Hosts the pin-code drop screen: a DropPinCodePresenter drives a DropPinCodeView built from the
 * views in the pin-code layout. Back presses go to the presenter first.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.DropPinCodeContract
import com.talnemex.v3.presenter.DropPinCodePresenter
import com.talnemex.v3.view.DropPinCodeView

class DropPinCodeActivity : MvpActivity<DropPinCodePresenter, DropPinCodeContract>() {
    override fun createPresenter() = DropPinCodePresenter()

    /**
     * MvpActivity.onCreate calls this, so the layout is set before the findViewById lookups. The
     * plain this passed to the view is this activity.
     */
    override fun createView(): DropPinCodeContract = with(this) {
        setContentView(LayoutIds.activity_drop_pin_code)
        setTitle(StringIds.passcodeDrop)
        DropPinCodeView(
            findViewById(ResourceIds.pin_code_layout),
            findViewById(ResourceIds.input_layout_container),
            findViewById(ResourceIds.error),
            findViewById(ResourceIds.input),
            this,
            findViewById(ResourceIds.loading_layout),
            findViewById(ResourceIds.button_apply),
            findViewById(ResourceIds.description)
        )
    }

    override fun onBackPressed() {
        with(presenter) {
            // The default back action runs only when there is no presenter or its onBackPressed
            // returns false.
            if (this == null || !onBackPressed()) {
                super.onBackPressed()
            }
        }
    }
}
