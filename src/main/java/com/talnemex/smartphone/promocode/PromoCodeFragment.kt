/*
 * Builds the promo-code page. createView inflates the layout, wires the toolbar's navigation click
 * to the activity's back handling, and passes the input field, apply button, progress bar and an
 * activity-bound router to PromoCodePageView. createMvpPresenter builds PromoCodePagePresenter
 * from the "code" fragment argument.
 */
package com.talnemex.smartphone.promocode

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.PromoCodePagePresenter
import com.talnemex.v3.view.PromoCodePageView
import com.talnemex.widgets.AppCompatProgressBar

class PromoCodeFragment : MvpFragmentBase<PromoCodePagePresenter, PromoCodePageView>() {
    override fun createView(inflater: LayoutProvider, activity: FragmentActivity): PromoCodePageView {
        val rootView = inflater.inflate(LayoutIds.promoCode)
        val toolbar: Toolbar = rootView.findViewById(ResourceIds.resId_2131362700)
        toolbar.setNavigationOnClickListener { navigateBack(activity, it) }
        val editTextPromoCode: TextInputLayout = rootView.findViewById(ResourceIds.resId_2131362490)
        val buttonApplyCode: Button = rootView.findViewById(ResourceIds.resId_2131361857)
        val progressBar: AppCompatProgressBar = rootView.findViewById(ResourceIds.resId_2131362482)

        // Each call to createView makes a new RouterImpl tied to the hosting activity, so
        // navigation from the page goes through that activity.
        val router = RouterImpl(activity)

        return PromoCodePageView(editTextPromoCode, buttonApplyCode, progressBar, router)
    }

    override fun createMvpPresenter(): PromoCodePagePresenter {
        // If there is no arguments bundle or no "code" key, this falls back to an empty string, so
        // the presenter is given a non-null code.
        val code = arguments?.getString("code") ?: ""
        return PromoCodePagePresenter(code)
    }

    private fun navigateBack(activity: FragmentActivity, view: View) {
        activity.onBackPressed()
    }
}
