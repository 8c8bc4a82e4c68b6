package com.talnemex.smartphone.screens.downloads.audioshow

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.talnemex.activity.TvBaseActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.di.ScopeInjector
import com.talnemex.utils.ActivityToothpickModule

class DownloadedAudioshowPartsActivity : TvBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only when MvpLifecycle calls it. The !! throws if the launching intent has no "id"
        // extra, and the presenter gets a copy of the intent.
        val presenterFactory: () ->
        DownloadedAudioshowPartsPresenter = {
            DownloadedAudioshowPartsPresenter(
                id = intent.getStringExtra("id")!!,
                deeplinkIntent = Intent(intent)
            )
        }
        val view = ScopeInjector.getInstance(
            DownloadedAudioshowPartsView::class.java,
            ActivityToothpickModule.createActivityModule(this)
        )
        val mvpLifecycle = MvpLifecycle.withActivityLifecycle(
            activity = this,
            presenterKey = "presenterKey",
            presenterFactory = presenterFactory
        )
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Detaches the view on destroy and unregisters itself, so this observer does not
                // outlive the activity.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mvpLifecycle.clearView()
                    lifecycle.removeObserver(this)
                }
            }
        })

        mvpLifecycle.setView(view)
    }
}
