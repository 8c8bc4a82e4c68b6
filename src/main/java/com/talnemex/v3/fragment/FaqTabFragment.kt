/*
 * Shows the FAQ question list for one platform. newInstance stores the platform string under
 * "item", and createMvpPresenter reads it back for FaqTabPresenter. The view binds the progress
 * indicator and questions list and routes through the host activity.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.FaqContract2
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FaqTabPresenter
import com.talnemex.v3.view.FaqTabView

class FaqTabFragment : MvpFragment<FaqTabPresenter, FaqContract2>() {
    override val layoutId: Int = LayoutIds.fragment_faq_tab

    override fun createMvpPresenter(): FaqTabPresenter {
        // No !! is applied here, so a fragment created without newInstance passes a null platform
        // to the presenter.
        return FaqTabPresenter(arguments?.getString("item"))
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): FaqTabView {
        return FaqTabView(
            state = view.findViewById(ResourceIds.progress_indicator),
            list = view.findViewById(ResourceIds.questions_list),
            router = RouterImpl(activity)
        )
    }

    companion object {
        fun newInstance(platform: String): FaqTabFragment {
            return FaqTabFragment().apply {
                arguments = Bundle().apply {
                    putString("item", platform)
                }
            }
        }
    }
}
