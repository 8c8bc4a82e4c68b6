/*
 * Renders the About screen from the about layout. The constructor inflates it and wires the
 * toolbar back button and three link texts, and each click is forwarded to the matching
 * AboutScreenActions call on the attached presenter. The presenter fills the screen through
 * showInfo and shows showAlert, and it navigates with the router exposed here.
 */
package com.talnemex.smartphone.screens.about

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.talnemex.features.about.AppInfo
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.navigation.Router

class AboutScreenView(
    inflater: LayoutProvider,
    override val router: Router,
    private val activity: Activity
) : MvpView<AboutScreenActions>(), AboutScreenViewContract {

    private val rootView: View = inflater.inflate(LayoutIds.about)
    private val toolbar = rootView.findViewById<Toolbar>(ResourceIds.resId_2131362703)

    /**
     * Listeners are set once, at construction; a click that comes before a presenter is attached
     * is dropped by the safe calls in the handlers.
     */
    init {
        toolbar.setNavigationOnClickListener(::onBackClick)
        rootView.findViewById<TextView>(ResourceIds.resId_2131362198).setOnClickListener(::onPrivacyPolicyClick)
        rootView.findViewById<TextView>(ResourceIds.resId_2131362199).setOnClickListener(::onUserAgreementClick)
        rootView.findViewById<TextView>(ResourceIds.resId_2131362200).setOnClickListener(::onWebVersionClick)
    }

    /**
     * A plain dialog with one OK button; its null listener means the button only dismisses the
     * dialog.
     */
    override fun showAlert() {
        AlertDialog.Builder(activity)
            .setTitle(StringIds.aboutAlertTitle)
            .setMessage(StringIds.aboutAlertMessage)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showInfo(info: AppInfo) {
        rootView.findViewById<TextView>(ResourceIds.resId_2131362356).text = info.name
        // Version and build are formatted into string resources, so their labels come from
        // resources.
        rootView.findViewById<TextView>(ResourceIds.resId_2131362741).text = resources.getString(StringIds.aboutVersion, info.version)
        rootView.findViewById<TextView>(ResourceIds.resId_2131361957).text = resources.getString(StringIds.aboutBuild, info.build)
        rootView.findViewById<TextView>(ResourceIds.resId_2131362046).text = info.copyright
    }

    private fun onBackClick(view: View) {
        // Skips finish if the activity is already finishing, so repeated back taps don't call
        // finish again.
        activity.takeUnless { it.isFinishing }?.finish()
    }

    private fun onPrivacyPolicyClick(view: View) {
        presenter?.goToPrivacyPolicy()
    }

    private fun onUserAgreementClick(view: View) {
        presenter?.goToUserAgreement()
    }

    private fun onWebVersionClick(view: View) {
        presenter?.goToWebVersion()
    }
}
