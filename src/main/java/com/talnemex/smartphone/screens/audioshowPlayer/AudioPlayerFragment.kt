/*
 * Hosts the fullscreen audio player. onCreate wraps a new AudioPlayerPresenter in an MvpLifecycle,
 * onCreateView inflates the layout into an AudioPlayerView, and onActivityCreated attaches its
 * bottom sheet. The public methods forward to that view and do nothing while no view is set. The
 * sheet state is saved under "last_state" and handed to the next view, with collapsed as the
 * default.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.smartphone.LayoutIds
import com.talnemex.v3.navigation.RouterImpl

class AudioPlayerFragment : Fragment() {
    companion object {}

    private var mvpLifecycle: MvpLifecycle<AudioPlayerPresenter, AudioPlayerView>? = null

    fun getMvpLifecycle() = mvpLifecycle

    /**
     * Also false when no view exists, not only when the sheet is collapsed.
     */
    val isSheetExpanded: Boolean
        get() = mvpLifecycle?.getView()?.bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED

    fun setFullscreenMode(fullscreen: Boolean) {
        mvpLifecycle?.getView()?.setRenderLocked(fullscreen)
    }

    fun setOnSheetStateChanged(onChanged: (Boolean) -> Unit) {
        mvpLifecycle?.getView()?.setOnExpandingChanged(onChanged)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val state = mvpLifecycle?.getView()?.bottomSheet?.state ?: BottomSheetBehavior.STATE_COLLAPSED
        // This key must match the one read in onCreateView, or the restored view falls back to
        // collapsed.
        outState.putInt("last_state", state)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mvpLifecycle?.getView()?.attachBottomSheet()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only landscape counts, so portrait and undefined orientations both pass false.
        mvpLifecycle?.getView()?.updateConfiguration(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must exist before onCreateView runs. Otherwise the ?. on setView skips building the
        // view, and every forwarding method becomes a no-op.
        mvpLifecycle = MvpLifecycle.withFragmentLifecycle(this) { AudioPlayerPresenter() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.audio_player_fullscreen, container, false)
        // activity!! throws if the fragment has no activity, and the cast fails unless the
        // inflated root is a ConstraintLayout.
        mvpLifecycle?.setView(
            AudioPlayerView(
                activity!!,
                RouterImpl(activity!!),
                view as ConstraintLayout,
                savedInstanceState?.getInt("last_state") ?: BottomSheetBehavior.STATE_COLLAPSED
            )
        )
        return view
    }

}
