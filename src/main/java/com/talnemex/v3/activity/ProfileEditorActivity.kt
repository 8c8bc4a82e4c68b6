/*
 * Hosts the profile editor for the ProfileItem passed as "item". When that extra is absent or of
 * another type, it uses an empty item. Up and back both ask the presenter to save and close.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ProfileEditorPresenter
import com.talnemex.v3.view.ProfileEditorView

open class ProfileEditorActivity : MvpActivity<ProfileEditorPresenter, ProfileEditorView>() {

    override fun navigateUp() {
        // Default up navigation runs only when there is no presenter or saveAndClose yields null.
        presenter?.saveAndClose() ?: super.navigateUp()
    }

    override fun createPresenter(): ProfileEditorPresenter = ProfileEditorPresenter.create(
        intent?.getSerializableExtra("item") as? ProfileItem ?: ProfileItem.empty()
    )

    override fun createView(): ProfileEditorView {
        setContentView(LayoutIds.activity_profile_editor)
        return ProfileEditorView(RouterImpl(this), this)
    }

    override fun onBackPressed() {
        // Uses the same rule as navigateUp, so back and up share one exit path.
        presenter?.saveAndClose() ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the title once the base setup has run.
        setTitle(null)
    }
}
