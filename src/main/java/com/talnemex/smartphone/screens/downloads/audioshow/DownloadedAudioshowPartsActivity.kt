/*
 * Sets up the screen listing one downloaded audioshow's parts. It builds the view by hand and
 * binds it to a presenter through MvpLifecycle under the key "presenterKey". The presenter comes
 * from a factory that reads the show id from the launching intent. The view is attached only after
 * a destroy observer is registered, so it is detached when the activity is destroyed.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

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

class DownloadedAudioshowPartsActivity : TvBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept as a lambda so MvpLifecycle decides when the presenter is built; if the "id" extra
        // is missing, the !! throws NullPointerException at that moment.
        val presenterFactory: () ->
        DownloadedAudioshowPartsPresenter = {
            DownloadedAudioshowPartsPresenter(
                audioshowId = intent.getStringExtra("id")!!,
                hudReturnIntent = Intent(intent)
            )
        }
        // Built directly: toothpick-runtime 3 has no reflection and no factory exists for the view.
        val view = DownloadedAudioshowPartsView(ActivityLayoutProvider(this), RouterImpl(this), ScreenDialogsHolder(this, this), this)
        val mvpLifecycle = MvpLifecycle.withActivityLifecycle<DownloadedAudioshowPartsPresenter, DownloadedAudioshowPartsView>(
            activity = this,
            key = "presenterKey",
            createPresenter = presenterFactory
        )
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Detaching here stops the presenter from holding a destroyed view, and the
                // observer removes itself so it runs once.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvpLifecycle.clearView()
                    lifecycle.removeObserver(this)
                }
            }
        })

        mvpLifecycle.setView(view)
    }
}
