/*
 * Fragment that reads rent details from its arguments and builds the matching presenter and view.
 * The optional plan and the rent type are read lazily, and the presenter and the view both receive
 * the same type.
 */
package com.talnemex.smartphone.screens.rentDetails

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.activity.LayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.navigation.RouterImpl

class RentDetailsFragment :
    MvpFragmentBase<RentDetailsPresenter, RentDetailsView>() {
    private val plan: PaymentPlan.RentPlan? by lazy {
        arguments?.getSerializable("plan")?.let { it as? PaymentPlan.RentPlan }
    }
    private val type: PaymentPlan.RentPlan.Type by lazy {
        // An explicit "type" string wins, and valueOf throws if that name is unknown. Otherwise
        // the plan's type is used, and the !! throws if neither argument is present.
        arguments?.getString("type")?.let { PaymentPlan.RentPlan.Type.valueOf(it) } ?: plan?.type!!
    }

    override fun createMvpPresenter(): RentDetailsPresenter = RentDetailsPresenter(
        content = (arguments?.getSerializable("item") as? ContentToPurchase)!!,
        type = type,
        plan = plan
    )

    override fun createView(inflater: LayoutProvider, activity: FragmentActivity) = RentDetailsView(
        inflater = inflater,
        router = RouterImpl(activity),
        activity = activity,
        dialogHolder = ScreenDialogsHolder(activity, this),
        fragmentManager = fragmentManager!!,
        type = type
    )
}
