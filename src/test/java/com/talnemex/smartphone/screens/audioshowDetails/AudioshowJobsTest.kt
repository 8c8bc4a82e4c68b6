package com.talnemex.smartphone.screens.audioshowDetails

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.media.session.MediaController
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.host.Host
import com.talnemex.host.LinkedMediaSession
import com.talnemex.libhud.HudManager
import com.talnemex.libhud.HudView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Audio shows, the background audio player and video over other apps. */
@RunWith(RobolectricTestRunner::class)
class AudioshowJobsTest {
    @Test
    fun anAudioShowPartPlaysInTheBackgroundWithAMediaNotification() {
        val host = Host().home().open("talnemextv://audio_shows/a-1")
        val list = partsShown(host)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Night Tales", "Short stories for the evening.")))
        assertEquals(4, list.adapter?.itemCount) // the header and three parts

        host.tap("playPause").waitFor(2000)
        val controller = MediaControllerCompat(host.activity!!, HudManager.getSessionToken()!!)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState?.state)
        val notifications = host.activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(notifications).allNotifications.single { it.channelId == "hud_channel" }
        assertEquals(listOf("Pause", "Close"), shown.actions.map { it.title.toString() })

        // The notification's pause reaches the running service, as Android delivers it; the session follows.
        val service = HudManager::class.java.getDeclaredField("service").apply { isAccessible = true }.get(HudManager) as Service
        service.onStartCommand(shadowOf(shown.actions[0].actionIntent).savedIntent, 0, 1)
        host.waitFor(1000)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.playbackState?.state)

        // The session's next goes on to the show's next part.
        controller.transportControls.skipToNext()
        repeat(20) { if (playingId(host) != "pt-1-2") host.waitFor(250) }
        assertEquals("pt-1-2", playingId(host))
    }

    /** With background playing on (overlay permission given), leaving the player goes on playing in the HUD overlay. */
    @Test
    fun videoGoesOnInTheOverlayWhenThePlayerIsLeft() {
        ShadowSettings.setCanDrawOverlays(true)
        val host = Host().home().tap("Open menu").tap("Settings").tap("Background playing").back()
        host.tap("channel_name").waitUntil("01:00").back()
        val windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windows).views.any { it is HudView && it.isShown })
        val controller = MediaControllerCompat(RuntimeEnvironment.getApplication(), HudManager.getSessionToken()!!)
        repeat(40) { if (controller.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) host.waitFor(250) }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState?.state)

        // The overlay's play/pause button pauses what plays.
        val hud = Shadow.extract<ShadowWindowManagerImpl>(windows).views.first { it is HudView }
        (HudView::class.java.getDeclaredField("playPauseButton").apply { isAccessible = true }.get(hud) as View).performClick()
        repeat(20) { if (controller.playbackState?.state != PlaybackStateCompat.STATE_PAUSED) host.waitFor(250) }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.playbackState?.state)
    }

    /** The player's option "Allow display over other apps" opens the overlay with the content playing. */
    @Test
    fun thePlayersOverlayOptionOpensTheVideoOverOtherApps() {
        ShadowSettings.setCanDrawOverlays(true)
        val host = Host().home().tap("channel_name").waitUntil("01:00").tap("Options").waitUntil("Allow display over other apps").tap("Allow display over other apps").waitFor(2000)
        val windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windows).views.any { it is HudView && it.isShown })
        val controller = MediaControllerCompat(RuntimeEnvironment.getApplication(), HudManager.getSessionToken()!!)
        repeat(40) { if (controller.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) host.waitFor(250) }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState?.state)
    }

    companion object {
        /** Waits for the show's parts (the first is shown below the header). */
        fun partsShown(host: Host): RecyclerView {
            repeat(40) { if (((host.find("list") as? RecyclerView)?.adapter?.itemCount ?: 0) < 2) host.waitFor(250) }
            return (host.find("list") as RecyclerView).also { host.waitFor(300) }
        }

        /** The media id that the HUD's session (a new one for each item it plays) publishes. */
        fun playingId(host: Host): String? =
            MediaControllerCompat(host.activity!!, HudManager.getSessionToken()!!).run {
                LinkedMediaSession.deliver(mediaController as MediaController)
                metadata?.description?.mediaId
            }
    }
}
