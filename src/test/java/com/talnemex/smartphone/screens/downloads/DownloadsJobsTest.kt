package com.talnemex.smartphone.screens.downloads

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.mockserver.MockServerLauncher
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.host.Host
import com.talnemex.libcommonutils.storage.StorageHelper
import com.talnemex.libhud.HudManager
import com.talnemex.libtvmediaplayer.TalneMexMediaStorageService
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.screens.audioshowDetails.AudioshowJobsTest
import com.talnemex.smartphone.screens.downloads.audioshow.DownloadedAudioshowPartsActivity
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodesScreenActivity
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenActivity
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
import java.io.File
import java.io.RandomAccessFile
import java.util.Date

/** Downloads: settings, the storage service, the downloads list and its menu, a series episode, offline play. */
// The downloads manager outlives a test (an object): the Wi-Fi-only rule is checked before a test turns it off.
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

    // First: it leaves the stand-in running, so the next test starts with the connection the app last saw.
    @Test
    fun aChosenEpisodeDownloadsInTheChosenQualityAndOpensInTheOfflinePlayer() {
        val host = Host().home()
        host.open("talnemextv://series/s-1").waitUntil("containerDownloadAvailable").tap("containerDownloadAvailable")
        host.waitUntil("Arrival").tap("Arrival").tap("SD (480p)")
        // The screen runs its own toolbar: its menu offers the actions on the chosen episode.
        assertTrue(host.activity!!.findViewById<Toolbar>(R.id.toolbar).menu.hasVisibleItems())

        RouterImpl(host.activity!!).showDownloads()
        host.waitUntil("Episodes downloaded: 1").settle().tap("Harbour Town").waitUntil("Season 1, episode 1")
        assertEquals(host.screen(), DownloadedEpisodesScreenActivity::class.java, host.activity?.javaClass)
        host.tap("Arrival").settle()
        assertEquals(OfflinePlayerScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Arrival", "Season 1, episode 1")))

        // Once expired it is not played: the screen offers to renew it (the access is checked again).
        runBlocking { DownloadsManager.updateInfo("e-1-1-1", expiresAt = Date(System.currentTimeMillis() - 1000)) }
        host.back().waitUntil("Arrival").settle().tap("Arrival").waitUntil("Wi-Fi settings")
        assertTrue(host.screen(), "The download has expired. Connect to the internet to renew it" in host.texts())
        host.tap("Wi-Fi settings").settle()
        assertEquals(DownloadedEpisodesScreenActivity::class.java, host.activity?.javaClass)
        // Renewed (the stand-in grants the access): it has days left again and plays.
        host.waitUntil("days").tap("Arrival").settle()
        assertEquals(OfflinePlayerScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun aPartDownloadsOverMobileDataOnlyWithWiFiOnlyOffThenPlaysOfflineUntilItExpires() {
        val host = Host().home()
        network(ConnectivityManager.TYPE_MOBILE)
        // the app checks a new network before it takes it (the download on Wi-Fi only waits for that)
        host.until { ConnectionManager.status == ConnectionStatus.CONNECTED_MOBILE }.waitFor(1000).open("talnemextv://audio_shows/a-1")
        AudioshowJobsTest.partsShown(host)
        host.tap("startDownload").waitFor(6000)
        assertNull("Wi-Fi only holds the download on mobile data", TalneMexMediaStorageService.findContentFile("pt-1-1"))

        RouterImpl(host.activity!!).showDownloadsSettings()
        // The quality row offers the qualities; the storage shows its used and total sizes.
        host.waitFor(1000).tap("Quality").tap("Low (360p)")
        assertEquals(host.screen(), "Low (360p)", (host.find("qualityValue") as TextView).text.toString())
        assertTrue(host.screen(), host.texts().any { it.endsWith("GB used") })
        host.tap("wifiOnlySwitch").waitFor(7000)
        assertNotNull(TalneMexMediaStorageService.findContentFile("pt-1-1"))
        network(ConnectivityManager.TYPE_WIFI)

        RouterImpl(host.activity!!).showDownloads()
        host.waitFor(1000)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Downloaded", "Night Tales", "Parts downloaded: 1")))

        MockServerLauncher.stop()
        host.tap("Night Tales").waitFor(1000)
        assertEquals(DownloadedAudioshowPartsActivity::class.java, host.activity?.javaClass)
        assertEquals("Night Tales", host.activity!!.findViewById<Toolbar>(R.id.toolbar).title?.toString())
        host.tap("playPause").waitFor(1500)
        assertNotNull(HudManager.getSessionToken())

        runBlocking {
            assertNotNull(DownloadsManager.getStreamIfDownloaded("pt-1-1"))
            DownloadsManager.updateInfo("pt-1-1", expiresAt = Date(System.currentTimeMillis() - 1000))
            assertNull("an expired download does not play", DownloadsManager.getStreamIfDownloaded("pt-1-1"))
        }
    }

    @Test
    fun theDownloadsListMenuDeletesTheMarkedSeries() {
        val host = Host().home()
        RouterImpl(host.activity!!).showDownloads()
        host.waitUntil("Episodes downloaded: 1").tap("Delete").tap("Harbour Town").tap("Delete").settle()
        assertTrue(host.screen(), "Harbour Town" !in host.texts() && "Night Tales" in host.texts())
        assertNull(runBlocking { DownloadsManager.getItem("e-1-1-1") })
    }

    // The movie player's download button starts the download, turns to "downloaded" and the movie is in the list;
    // an expired one offers renewal, and its dialog in the list deletes it.
    @Test
    fun theMovieDownloadsFromItsPlayerAndShowsInTheDownloadsList() {
        val host = Host().home()
        host.open("talnemextv://movies/m-1").waitUntil("containerDownloadAvailable")
        host.tap("containerDownloadAvailable").tap("SD (480p)").waitUntil("containerDownloadCompleted")
        assertNotNull(host.screen(), host.find("containerDownloadCompleted"))
        RouterImpl(host.activity!!).showDownloads()
        host.waitUntil("480p")
        assertEquals(DownloadsScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("The Long Road", "Drama")))
        assertTrue("listed in the chosen quality\n" + host.screen(), host.texts().any { it.contains("480p") })

        // Once its licence expired, the player's button turns to the error and offers to renew it.
        runBlocking { DownloadsManager.updateInfo("m-1", expiresAt = Date(System.currentTimeMillis() - 1000)) }
        host.back().open("talnemextv://movies/m-1").waitUntil("containerDownloadError").tap("containerDownloadError")
        assertTrue(host.screen(), "Renew the download?" in host.texts())
        // In the downloads list, the expired download's dialog deletes it.
        // (the list renews the downloads' licences when it opens: it expires once that is done)
        RouterImpl(host.tap("Cancel").activity!!).showDownloads()
        host.waitUntil("The Long Road").settle()
        runBlocking { DownloadsManager.updateInfo("m-1", expiresAt = Date(System.currentTimeMillis() - 1000)) }
        host.settle().tap("The Long Road").waitUntil("Delete download")
        assertTrue(host.screen(), "The download has expired. Connect to the internet to renew it" in host.texts())
        host.tap("Delete download").settle()
        assertNull(runBlocking { DownloadsManager.getItem("m-1") })
    }

    // A paused download keeps what it got and goes on from there (a range request) when resumed.
    @Test
    fun thePausedMovieDownloadGoesOnFromWhereItStopped() {
        // the media file (8 KB) comes in over 80 s: the pause lands while it does (the rest comes at once)
        System.setProperty("mockserver.mediaBytesPerSec", "100")
        val host = Host().home().signIn()
        host.open("talnemextv://movies/m-3").waitUntil("containerDownloadAvailable").tap("containerDownloadAvailable").tap("HD (720p)")
        host.waitUntil("Downloading")
        // it has got its first bytes when it is paused
        host.until { StorageHelper.getInstance().getStoragePaths().any { File(it, "m-3.media.part").length() > 0 } }
        host.tap("Downloading").tap("Pause download").waitUntil("Paused")
        val part = StorageHelper.getInstance().getStoragePaths().map { File(it, "m-3.media.part") }.first { it.isFile }
        assertTrue(part.length() > 0)
        // marks the part it got: it is not fetched again
        RandomAccessFile(part, "rw").use { it.write(0x55) }
        System.clearProperty("mockserver.mediaBytesPerSec")
        host.tap("Paused").tap("Resume download").waitUntil("containerDownloadCompleted")
        val stored = TalneMexMediaStorageService.findContentFile("m-3")!!.readBytes()
        assertEquals(0x55.toByte(), stored[0])
        assertEquals(javaClass.getResource("/mockserver/tone.wav")!!.readBytes().size, stored.size)
    }
}
