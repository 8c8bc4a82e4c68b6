/*
 * Hosts the main menu by pairing a MainMenuPresenter with a MainMenuView over the layout's list,
 * using a router bound to the host activity.
 */
package com.talnemex.v3.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.v3.contract.MainMenuView2
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.MainMenuPresenter
import com.talnemex.v3.view.MainMenuView

class MainMenuFragment : MvpFragment<MainMenuPresenter, MainMenuView2>() {
    override val layoutId: Int
        get() = LayoutIds.fragment_main_menu

    override fun createMvpPresenter(): MainMenuPresenter {
        return MainMenuPresenter()
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): MainMenuView {
        return MainMenuView(activity, RouterImpl(activity),
            view.findViewById(ResourceIds.list)
        )
    }

    /**
     * Restarts profile observing on the presenter. Because of the safe call, this does nothing
     * while no presenter exists.
     */
    fun refreshMenu(){
        presenter?.startProfileObserving()
    }
}
