/*
 * Shows the parental-settings screen from a screen state and turns switch and button taps into
 * presenter calls. showState toggles the loading, offline and content layouts by status. Only for
 * CONTENT with non-null content does it copy the security status onto the switches. That copy runs
 * with isUpdating set, so the checked-change listeners ignore programmatic changes and only user
 * taps reach the presenter. Each dependent control is enabled only while a PIN is set.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ParentalSettingsContract
import com.talnemex.v3.contract.ParentalSettingsPresenter
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.ScreenStatus
import com.talnemex.v3.items.SecurityStatus

/**
 * View for [ParentalSettingsContract] interface. Updates views related to parental settings.
 */
class ParentalSettingsView(
    private val loadingIndicator: View,
    private val noInternet: View,
    private val contentLayout: View,
    private val pinSwitch: SwitchCompat,
    private val changePin: View,
    private val parentalControlTitle: View,
    private val parentalControlLayout: View,
    private val parentalControlSwitch: SwitchCompat,
    private val fingerprintLayout: View,
    private val fingerprintSwitch: SwitchCompat,
    private val fingerprintTitle: View,
    fragmentManager: FragmentManager
) : MvpView<ParentalSettingsPresenter>(), ParentalSettingsContract {

    // Suppresses switch listeners while the switches are updated from the state
    private var isUpdating = false

    override val pinCodeValidator = PinCodeValidatorView(fragmentManager)

    init {
        // presenter is nullable, so taps made before a presenter is attached are dropped.
        changePin.setOnClickListener {
            presenter?.onChangePinClicked()
        }

        pinSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!isUpdating) {
                // Turning the switch on asks to create a PIN, and turning it off asks to drop it.
                if (isChecked) {
                    presenter?.onCreatePinClicked()
                } else {
                    presenter?.onDropPinClicked()
                }
            }
        }

        parentalControlSwitch.setOnCheckedChangeListener { _, isChecked ->
            // The presenter's actions name the state the control had when the switch was tapped.
            if (!isUpdating) {
                if (isChecked) {
                    presenter?.onParentalControlDisabled()
                } else {
                    presenter?.onParentalControlEnabled()
                }
            }
        }

        fingerprintSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!isUpdating) {
                if (isChecked) {
                    presenter?.onEnableFingerprintClicked()
                } else {
                    presenter?.onDisablePin()
                }
            }
        }
    }

    /**
     * isUpdating must be reset at the end. If it stayed true, every later user tap on the three
     * switches would be swallowed.
     */
    private fun applySettings(data: SecurityStatus) {
        isUpdating = true

        // Setting isChecked fires the checked-change listener synchronously whenever the value
        // changes, and isUpdating makes that call a no-op here.
        pinSwitch.isChecked = data.pinEnabled
        changePin.isEnabled = data.pinEnabled
        changePin.isClickable = data.pinEnabled
        parentalControlTitle.isEnabled = data.pinEnabled
        parentalControlSwitch.isEnabled = data.pinEnabled
        parentalControlSwitch.isChecked = data.parentalControlEnabled

        // When changing parental control is unsupported, its row and title are hidden entirely,
        // but their enabled state still follows pinEnabled.
        parentalControlLayout.setVisible(data.parentalControlChangeSupported)
        parentalControlTitle.setVisible(data.parentalControlChangeSupported)

        // Only the fingerprint layout is hidden. Its title and switch still receive enabled and
        // checked values.
        fingerprintLayout.setVisible(data.fingerprintAvailable)
        fingerprintTitle.isEnabled = data.pinEnabled
        fingerprintSwitch.isEnabled = data.pinEnabled
        fingerprintSwitch.isChecked = data.fingerprintEnabled

        isUpdating = false
    }

    override fun showState(state: ScreenState<SecurityStatus>) {
        loadingIndicator.setVisible(state.status == ScreenStatus.LOADING)
        noInternet.setVisible(state.status == ScreenStatus.OFFLINE)
        contentLayout.setVisible(state.status == ScreenStatus.CONTENT)

        // For example, a LOADING state carrying stale content shows only the loading indicator and
        // leaves the switches untouched.
        state.content?.takeIf { state.status == ScreenStatus.CONTENT }?.let { applySettings(it) }
    }
}
