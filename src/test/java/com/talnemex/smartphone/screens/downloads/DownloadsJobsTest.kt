package com.talnemex.smartphone.screens.downloads

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.mockserver.MockServerLauncher
import com.talnemex.host.Host
import com.talnemex.libhud.HudManager
import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.screens.audioshowDetails.AudioshowJobsTest
import com.talnemex.smartphone.screens.downloads.audioshow.DownloadedAudioshowPartsActivity
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodesScreenActivity
import com.talnemex.smartphone.screens.player.offline.OfflinePlayerScreenActivity
import com.talnemex.v3.navigation.RouterImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.Date

/** Downloads (J38, J39, J40, J42): settings, the storage service, the downloads list and offline play. */
// The downloads manager outlives a test (an object): the Wi-Fi-only rule is checked first, before a test turns it off.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class DownloadsJobsTest {
    /** The device's network changes (the connection manager, an object, hears it from the broadcast). */
    private fun network(type: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun aPartDownloadsOverMobileDataOnlyWithWiFiOnlyOffThenPlaysOfflineUntilItExpires() {
        val host = Host().home()
        network(ConnectivityManager.TYPE_MOBILE)
        host.waitFor(1000).open("talnemextv://audio_shows/a-1")
        AudioshowJobsTest.partsShown(host)
        host.tap("startDownload").waitFor(6000)
        assertNull("Wi-Fi only holds the download on mobile data", TalneMexMediaStorageService.findContentFile("pt-1-1"))

        RouterImpl(host.activity!!).showDownloadsSettings()
        host.waitFor(1000).tap("wifiOnlySwitch").waitFor(7000)
        assertNotNull(TalneMexMediaStorageService.findContentFile("pt-1-1"))
        network(ConnectivityManager.TYPE_WIFI)

        RouterImpl(host.activity!!).showDownloads()
        host.waitFor(1000)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Downloaded", "Night Tales", "Parts downloaded: 1")))

        MockServerLauncher.stop()
        host.tap("Night Tales").waitFor(1000)
        assertEquals(DownloadedAudioshowPartsActivity::class.java, host.activity?.javaClass)
        host.tap("playPause").waitFor(1500)
        assertNotNull(HudManager.getSessionToken())

        runBlocking {
            assertNotNull(DownloadsManager.getStreamIfDownloaded("pt-1-1"))
            DownloadsManager.updateInfo("pt-1-1", expiresAt = Date(System.currentTimeMillis() - 1000))
            assertNull("an expired download does not play", DownloadsManager.getStreamIfDownloaded("pt-1-1"))
        }
    }
}
