/*
 * Hosts the profiles list on the binding-based MVP base.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.contract.ProfilesListContract
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ProfilesListPresenter
import com.talnemex.v3.view.ProfilesView
import com.talnemex.v3.view.ViewContext

class ProfilesListActivity : BindingMvpActivity<ProfilesListPresenter, ProfilesListContract>() {
    /**
     * The base inflates this layout and then asks createContentView for the view.
     */
    override fun getLayoutId() = LayoutIds.activity_profiles

    /**
     * Adds nothing beyond the base onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a ProfilesView from the ViewContext the base supplies, with a RouterImpl for
     * navigation.
     */
    override fun createContentView(viewContext: ViewContext) = ProfilesView(viewContext, RouterImpl(this))

    override fun createPresenter() = ProfilesListPresenter()
}
