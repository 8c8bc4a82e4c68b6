/*
 * Closes the activity for the PIN-change flow and skips finish if the activity is already
 * finishing.
 */
package com.talnemex.v3.view

import android.app.Activity
import com.talnemex.v3.contract.ChangePinCodeInputView

class ActivityCloser(private val activity: Activity) : ChangePinCodeInputView {

    override fun close() {
        activity.takeIf { !it.isFinishing }?.finish()
    }
}
