/*
 * Hosts the audioshow details screen: onCreate builds the view, gets a presenter through
 * MvpLifecycle under "presenterKey" from the launch intent's "id" extra, binds the view, and
 * registers an observer that unbinds it on destroy. A later intent only sends its new id to a
 * presenter that already exists.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.activity.ActivityLayoutProvider
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.RouterImpl

class AudioContentDetailsActivity : TvBaseActivity() {

    private var mvpLifecycle: MvpLifecycle<AudioshowDetailsPresenter, AudioshowDetailsView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No Toothpick factory is generated here, so the view is built as its neighbours build theirs.
        val view = AudioshowDetailsView(RouterImpl(this), ActivityLayoutProvider(this), this, ScreenDialogsHolder(this, this))
        // This local shadows the activity's lifecycle property, so the activity's own Lifecycle is
        // reached through this@AudioContentDetailsActivity below.
        val lifecycle =
            MvpLifecycle.withActivityLifecycle<AudioshowDetailsPresenter, AudioshowDetailsView>(
                this,
                "presenterKey"
            ) {
                AudioshowDetailsPresenter(
                    intent.getStringExtra("id")!!,
                    Intent(intent)
                )
            }
        // Drops the bound view once the activity is destroyed
        this@AudioContentDetailsActivity.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        lifecycle.clearView()
                        // Removing itself inside the callback means this observer runs at most
                        // once.
                        this@AudioContentDetailsActivity.lifecycle.removeObserver(this)
                    }
                }
            }
        )
        lifecycle.setView(view)
        // Stored so onNewIntent can reach the presenter; it stays null until onCreate gets here.
        this.mvpLifecycle = lifecycle
    }

    override fun onNewIntent(intent: Intent?){
        super.onNewIntent(intent)
        mvpLifecycle?.let {
            val presenter = it.getPresenter()
            if (presenter != null) {
                // The new intent must carry an "id" string extra; a missing one throws here.
                val id: String = intent?.extras?.getString("id")!!
                presenter.updateShowId(id)
            }
        }
    }
}
