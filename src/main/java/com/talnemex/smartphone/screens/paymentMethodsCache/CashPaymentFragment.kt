/*
 * Shows a cash payment screen as an MVP fragment. The presenter is built from an
 * IndirectPaymentItem passed in the arguments. The view wraps a web view, a progress bar, an
 * offline message and a callback that sets the toolbar title.
 */
package com.talnemex.smartphone.screens.paymentMethodsCache

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.CashPaymentMvpView
import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.presenter.CashPaymentPresenter
import com.talnemex.v3.view.CashPaymentView
import com.talnemex.widgets.ExtendedWebView

class CashPaymentFragment : MvpFragmentBase<CashPaymentPresenter, CashPaymentMvpView>() {

    /**
     * Needs a serializable IndirectPaymentItem under the key "payment". Missing arguments or an
     * object of another type make the !! throw a NullPointerException.
     */
    override fun createMvpPresenter(): CashPaymentPresenter =
        CashPaymentPresenter((arguments?.getSerializable("payment") as? IndirectPaymentItem)!!)

    override fun createView(
        inflater: LayoutProvider,
        activity: FragmentActivity
    ): CashPaymentMvpView {
        val root = inflater.inflate(R.layout.fragment_cache_payment)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar).also {
            // The toolbar's navigation button calls the host activity's onBackPressed, so it takes
            // the same path as the system back button.
            it.setNavigationOnClickListener { activity.onBackPressed() }
        }
        // The last argument is a lambda, so the view can change the toolbar title without holding
        // a reference to the toolbar.
        return CashPaymentView(
            root.findViewById<ExtendedWebView>(R.id.webView),
            root.findViewById<ProgressBar>(R.id.progress),
            root.findViewById<TextView>(R.id.noInternetView),
            { title: String -> toolbar.title = title }
        )
    }
}
