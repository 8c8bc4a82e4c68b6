/*
 * Hosts standalone playback of a trailer or match highlight. The presenter is built from the
 * content in the launching intent, and the view gets a router and layout provider bound to this
 * activity. Configuration changes and key presses are handed to the view while one exists.
 */
package com.talnemex.smartphone.screens.extravideo

import android.content.res.Configuration
import android.view.KeyEvent
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.navigation.RouterImpl

class ExtraVideoActivity : MvpActivity<ExtraVideoPresenter, ExtraVideoView>() {
    /**
     * Only TrailerItem and MatchHighlightItem extras are accepted; any other value, including a
     * missing extra, throws.
     */
    override fun createPresenter(): ExtraVideoPresenter =
            when (val item = intentExtras.getSerializable("item")) {
                is TrailerItem -> ExtraVideoPresenter(PlayableContent.fromTrailer(item))
                is MatchHighlightItem -> ExtraVideoPresenter(PlayableContent.fromMatchHighlight(item))
                else -> throw IllegalArgumentException("PlayerContent not supported: $item")
            }

    override fun createView(): ExtraVideoView = ExtraVideoView(
            activity = this,
            router = RouterImpl(this),
            inflater = ActivityLayoutProvider(this)
    )

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.applyConfiguration(newConfig)
    }

    /**
     * The view gets the key first, and default handling runs only if it does not return true or no
     * view is attached.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
            view?.onKeyEvent(keyCode, event) == true || super.onKeyDown(keyCode, event)
}
