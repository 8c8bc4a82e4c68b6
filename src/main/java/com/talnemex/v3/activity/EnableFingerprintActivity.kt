/*
 * Hosts the fingerprint-enable screen by pairing an EnableFingerprintPresenter with an
 * EnableFingerprintView.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.EnableFingerprintContract
import com.talnemex.v3.presenter.EnableFingerprintPresenter
import com.talnemex.v3.view.EnableFingerprintView

class EnableFingerprintActivity : MvpActivity<EnableFingerprintPresenter, EnableFingerprintContract>() {
    override fun createPresenter(): EnableFingerprintPresenter = EnableFingerprintPresenter()

    /**
     * MvpActivity.onCreate calls this, and setContentView comes first so that the load indicator
     * and pin-code layout lookups find their views.
     */
    override fun createView(): EnableFingerprintContract = with(this) {
        setContentView(LayoutIds.activity_fingerprint)
        EnableFingerprintView(
            this@EnableFingerprintActivity,
            findViewById(ResourceIds.load_indicator),
            findViewById(ResourceIds.pin_code_layout)
        )
    }
}
