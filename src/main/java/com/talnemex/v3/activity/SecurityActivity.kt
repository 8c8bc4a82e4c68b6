/*
 * Shows the security settings screen. createPresenter supplies a SecurityPresenter. createView
 * sets the security layout and looks up the loading, offline, child-lock, purchase PIN and
 * fingerprint widgets. It hands them to a ParentalSettingsView, which it returns as the
 * SecurityContract.
 */
package com.talnemex.v3.activity

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SecurityContract
import com.talnemex.v3.presenter.SecurityPresenter
import com.talnemex.v3.view.ParentalSettingsView

class SecurityActivity : MvpActivity<SecurityPresenter, SecurityContract>() {
    override fun createPresenter(): SecurityPresenter = SecurityPresenter()

    override fun createView(): SecurityContract {
        // setContentView must run before the lookups below, or findViewById finds none of these
        // views in this activity.
        setContentView(LayoutIds.securityView)

        // Each lookup casts to the named widget type, so an id that points to a view of another
        // type fails with ClassCastException when the screen is created.
        val loadingIndicator = findViewById<FrameLayout>(R.id.contentLoadingIndicator)
        val noInternetStub = findViewById<TextView>(R.id.contentNoInternetStub)
        // The names differ between the ids and the parameters. The pinSettings TextView is passed
        // as changePin, and the childLock widgets are passed under the parentalControl names.
        val pinSettingsView = findViewById<TextView>(R.id.pinSettings)
        val contentLayout = findViewById<ScrollView>(R.id.contentLayout)
        val childLockSwitch = findViewById<SwitchCompat>(R.id.childLockSwitch)
        val childLockTitle = findViewById<TextView>(R.id.childLockTitle)
        val childLockSettingsContainer = findViewById<LinearLayout>(R.id.childLockSettingsContainer)
        val pinSwitch = findViewById<SwitchCompat>(R.id.purchasePinCodeSwitch)
        val fingerprintContainer = findViewById<LinearLayout>(R.id.fingerprintContainer)
        val fingerprintSwitch = findViewById<SwitchCompat>(R.id.fingerprintSwitch)
        val fingerprintTitle = findViewById<TextView>(R.id.fingerprintTitle)

        return ParentalSettingsView(
            loadingIndicator = loadingIndicator,
            noInternet = noInternetStub,
            contentLayout = contentLayout,
            pinSwitch = pinSwitch,
            changePin = pinSettingsView,
            parentalControlTitle = childLockTitle,
            parentalControlLayout = childLockSettingsContainer,
            parentalControlSwitch = childLockSwitch,
            fingerprintLayout = fingerprintContainer,
            fingerprintSwitch = fingerprintSwitch,
            fingerprintTitle = fingerprintTitle,
            fragmentManager = supportFragmentManager
        )
    }
}
