/*
 * Keeps one process-wide HUD session made of a pending HudContext, a bound HudPlayerService and a
 * BehaviorSubject that publishes OPENED and CLOSED. open() releases any earlier player and stores
 * the new context. It then either binds the service, whose connection callback registers this
 * object as listener and calls showHud, or calls showHud at once. The service reports back through
 * onHudOpened, onHudClosed and onHudDismissed. detachPlayer and closeHudAndReleasePlayer end a
 * session by taking the player out of the context, either handing it to the caller or releasing
 * it.
 */
package com.talnemex.libhud

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import com.talnemex.libapplication.BaseApplication
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.utils.DebugLog
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.utils.lifecycle.ActivityTracker
import rx.Observable
import rx.subjects.BehaviorSubject

@SuppressLint("StaticFieldLeak")
object HudManager : ActivityTracker.ActivityListener, HudPlayerService.HudListener {

    /**
     * Null until the connection delivers the service and again after a disconnect; every use is
     * null-safe, so without a service those calls do nothing.
     */
    private var service: HudPlayerService? = null
    /**
     * Replaced by open and by onHudClosed, cleared by detachPlayer; showHud does nothing while it
     * is null.
     */
    private var currentContext: HudContext? = null

    /**
     * Seeded with CLOSED so every subscriber gets the latest state immediately.
     */
    private val stateSubject = BehaviorSubject.create(HudState.CLOSED)

    init {
        ActivityTracker.instance().addListener(this)
    }

    /**
     * Repeated values are dropped, so two onHudClosed calls in a row emit CLOSED only once.
     */
    fun stateObservable(): Observable<HudState> = stateSubject
        .asObservable()
        .distinctUntilChanged()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Any failure is swallowed, including the cast below throwing when the binder is not a
            // HudBinder; in that case no service is stored and the HUD is not shown.
            runCatching {
                DebugLog.d(this, "HUD service connected")
                val hudService = (binder as? HudPlayerService.HudBinder)?.service as HudPlayerService
                // The listener is set before showHud so the service's open and close callbacks
                // reach this object.
                hudService.setHudListener(this@HudManager)
                setService(hudService)
                showHud()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            DebugLog.d(this, "onServiceDisconnected")
            setService(null)
        }
    }

    fun setService(service: HudPlayerService?) {
        this.service = service
    }

    private fun bindService(context: Context) {
        val applicationContext = context.applicationContext
        val serviceIntent = Intent(applicationContext, HudPlayerService::class.java)
        // The binding uses the application context so it does not depend on any activity;
        // BIND_AUTO_CREATE starts the service if it is not running.
        applicationContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
    }

    fun getActiveName(): String? {
        val name = getPlayerName()
        // Gives the source id only while the context still holds a player.
        return if (name == null || !hasContext()) null else name
    }

    override fun onHudOpened() {
        stateSubject.onNext(HudState.OPENED)
    }

    override fun onHudClosed(hudContext: HudContext?) {
        // A null context leaves both the stored context and the state unchanged.
        hudContext ?: return
        currentContext = hudContext
        // Playback is recorded only for a non-negative stream type and an index above zero, so an
        // index of 0 records nothing.
        if (hudContext.getStreamType() >= 0 && hudContext.getIndex() > 0) {
            SurfaceUtils.recordPlayback(hudContext.getStreamSource().sourceId, hudContext.getStreamType(), hudContext.getIndex(), SurfaceUtils.sourceKey(service?.getStreamUrl()))
        }
        stateSubject.onNext(HudState.CLOSED)
    }

    override fun onHudDismissed() {
        if (isHudShown()) {
            service?.refreshView()
        }
    }

    fun showHud() {
        // When controls are enabled, the home screen is launched over the current activity after
        // the content is shown.
        val ctx = currentContext ?: return
        try {
            service?.showContent(ctx)
            AnalyticsHelper.sendAction("Player", "Show HUD", getPlayerName(), 0)
            if (ctx.isControlsEnabled()) {
                ActivityHolder.getActivity()?.let {
                    val startMain = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    it.startActivity(startMain)
                }
            }
        } catch (e: Throwable) {
            // Any failure while showing closes the HUD and releases the player.
            DebugLog.error(this, e)
            closeHudAndReleasePlayer()
        }
    }

    fun detachPlayer(exceptName: String? = null): MediaPlayerProxy? {
        if (isHudShown()) {
            runCatching {
                service?.close(false)
            }
        }
        val ctx = currentContext ?: return null
        val activeName = getActiveName()
        var player = ctx.takePlayer()
        // The player is returned only when exceptName is null or matches the active name;
        // detachPlayer("a") while "b" is active releases b's player and returns null.
        if (exceptName != null && exceptName != activeName) {
            SurfaceUtils.releasePlayer(player)
            player = null
        }
        // Cleared in every case past the null check, so a later showHud has nothing to show.
        currentContext = null
        return player
    }

    fun closeHudAndReleasePlayer() {
        DebugLog.d(this, "closeHudAndReleasePlayer")
        // Close failures are swallowed so the player is still released; currentContext itself is
        // kept.
        runCatching {
            service?.close()
        }
        SurfaceUtils.releasePlayer(currentContext?.takePlayer())
    }

    fun hasContext() = currentContext?.getPlayer() != null

    fun getSessionToken(): MediaSessionCompat.Token? = service?.mediaSessionToken

    fun getPlayerName() = currentContext?.getStreamSource()?.sourceId

    fun isHudShown(): Boolean = service?.isViewOpen() ?: false

    fun open(hudContext: HudContext) {
        DebugLog.d(this, "showHUD")
        // The earlier player is released first; if the service still reports its view open
        // afterwards, the new context is dropped and nothing is shown.
        closeHudAndReleasePlayer()
        if (isHudShown()) {
            return
        }
        currentContext = hudContext
        // Without a service, showing waits for onServiceConnected.
        if (service == null) {
            bindService(BaseApplication.instance)
        } else {
            showHud()
        }
    }

    override fun onActivityChanged(activity: Activity) {}
}
