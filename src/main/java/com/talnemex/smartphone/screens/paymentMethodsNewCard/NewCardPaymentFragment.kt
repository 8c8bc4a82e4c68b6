/*
 * Builds the new-card payment screen. The presenter is made from the IndirectPaymentItem stored in
 * the fragment's arguments. The view is made by inflating fragment_new_card_payment, setting up
 * its toolbar and handing its widgets to NewCardPaymentView. The toolbar's navigation icon goes
 * back through the activity, and the view's completion callback finishes the activity.
 */
package com.talnemex.smartphone.screens.paymentMethodsNewCard

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import app.android.core.finishSafely
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.NewCardPaymentView2
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.NewCardPaymentPresenter
import com.talnemex.v3.view.NewCardPaymentView
import com.talnemex.widgets.ExtendedWebView

class NewCardPaymentFragment : MvpFragmentBase<NewCardPaymentPresenter, NewCardPaymentView2>() {
    /**
     * The toolbar's navigation icon uses the activity's back handling, so leaving this way works
     * the same as the system back button.
     */
    private fun onNavigationClick(activity: FragmentActivity, view: View) = activity.onBackPressed()

    /**
     * The arguments must hold an IndirectPaymentItem under the "payment" key. If the key is
     * missing or holds another type, the safe cast gives null and !! throws a NullPointerException
     * when the presenter is created.
     */
    override fun createMvpPresenter() = NewCardPaymentPresenter((arguments?.getSerializable("payment") as? IndirectPaymentItem)!!)

    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): NewCardPaymentView2 =
            inflater.inflate(R.layout.fragment_new_card_payment).apply {
                // The toolbar is set up inside apply, so run below still receives the inflated
                // root view for its widget lookups.
                findViewById<Toolbar>(R.id.toolbar).run {
                    title = getString(R.string.new_card_payment_title)
                    setNavigationOnClickListener { onNavigationClick(activity, it) }
                }
            }.run {
                // The widgets are passed by position, so their order must match the constructor's
                // parameters. The trailing lambda finishes the hosting activity through
                // finishSafely when the view calls it.
                NewCardPaymentView(
                        findViewById<ExtendedWebView>(R.id.webView),
                        findViewById<TextView>(R.id.planName),
                        findViewById<TextView>(R.id.planPrice),
                        findViewById<TextView>(R.id.subscriptionPeriod),
                        findViewById<LinearLayout>(R.id.errorLayout),
                        findViewById<Button>(R.id.retryButton),
                        findViewById<TextView>(R.id.noInternetStub),
                        findViewById<LinearLayout>(R.id.completeLayout),
                        findViewById<TextView>(R.id.chargeDetails),
                        findViewById<TextView>(R.id.trialDetails),
                        findViewById<ScrollView>(R.id.mainLayout),
                        findViewById<TextView>(R.id.loadingMessage),
                        findViewById<LinearLayout>(R.id.loadingLayout),
                        findViewById<FrameLayout>(R.id.progressOverlay)
                ) { activity.finishSafely() }

            }
}
