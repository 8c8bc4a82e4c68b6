/*
 * Shows an indirect payment plan. createView inflates the layout, sets the toolbar title and back
 * arrow, then wraps the web view and the plan name, price and period text views as the presenter's
 * view. The presenter is built from the item stored under the "payment" argument.
 */
package com.talnemex.smartphone.payment

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.IndirectPaymentView
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.IndirectPaymentPresenter
import com.talnemex.v3.view.PaymentPlanView
import com.talnemex.widgets.ExtendedWebView

class PaymentInfoFragment : MvpFragmentBase<IndirectPaymentPresenter, IndirectPaymentView>() {
    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): IndirectPaymentView =
        inflater.inflate(LayoutIds.fragmentIndirectPayment).let { view ->
            view.findViewById<Toolbar>(ResourceIds.toolbar).apply {
                title = getString(StringIds.indirectPaymentTitle)
                // The navigation arrow hands off to the activity's back handling, so it acts like
                // the system back button.
                setNavigationOnClickListener { activity.onBackPressed() }
            }
            PaymentPlanView(
                view.findViewById<ExtendedWebView>(ResourceIds.webView),
                view.findViewById<TextView>(ResourceIds.planName),
                view.findViewById<TextView>(ResourceIds.planPrice),
                view.findViewById<TextView>(ResourceIds.subscriptionPeriod)
            )
        }

    override fun createMvpPresenter(): IndirectPaymentPresenter {
        val paymentItem = arguments?.getSerializable("payment") as? IndirectPaymentItem
        // If the argument is missing or is not an IndirectPaymentItem, the safe cast gives null
        // and !! throws, so callers must always supply it.
        return IndirectPaymentPresenter(paymentItem!!)
    }
}
