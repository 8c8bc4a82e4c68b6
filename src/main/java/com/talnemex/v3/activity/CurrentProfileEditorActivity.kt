/*
 * Profile editor whose presenter comes from ProfileEditorPresenter.create() with no arguments.
 */
package com.talnemex.v3.activity

import com.talnemex.v3.presenter.ProfileEditorPresenter

class CurrentProfileEditorActivity : ProfileEditorActivity() {
    override fun createPresenter() = ProfileEditorPresenter.create()
}
