/*
 * Opens a movie's web link through Host and checks what analytics and app indexing make of it. A
 * receiver on the app's local broadcast manager records each analytics broadcast as text. The
 * analytics service's received list is read once the link is open. The app index's indexed list is
 * read after a custom-scheme link has had time to play.
 */
package com.talnemex.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.analyticsservice.AnalyticsService
import com.google.firebase.appindexing.FirebaseAppIndex
import com.talnemex.host.Host
import com.talnemex.utils.TvLocalBroadcastManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Analytics and app indexing as a web link to a movie drives them. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {
    @Test
    fun aWebLinkIsReportedAsLocalBroadcasts() {
        val host = Host().home()
        val sent = ArrayList<String>()
        TvLocalBroadcastManager.get().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // An event broadcast carries an AnalyticEvent and becomes its name, page_type and
                // page_name. An action broadcast has none, so it becomes its cat, act and labl
                // extras. That is why "Deeplink mail /movies/m-1" holds the link's from value as
                // act.
                sent += intent.getParcelableExtra<AnalyticEvent>("event")?.let { "${it.name} ${it.params["page_type"]} ${it.params["page_name"]}" }
                    ?: "${intent.getStringExtra("cat")} ${intent.getStringExtra("act")} ${intent.getStringExtra("labl")}"
            }
        }, IntentFilter("if_analytics_event").apply { addAction("if_analytics_action") })
        host.open("https://tv.example.com/movies/m-1?from=mail")
        assertTrue(sent.toString(), sent.contains("Deeplink mail /movies/m-1"))
        assertTrue(sent.toString(), sent.contains("page movie m-1"))
    }

    @Test
    fun theEventsReachTheAnalyticsService() {
        Host().home().open("https://tv.example.com/movies/m-1?from=mail")
        // Each hit becomes its kind followed by its name value, or its cat value when it has no
        // name, so an event shows as "event page" and an action as "action Deeplink".
        val hits = AnalyticsService.received.map { "${it.kind} ${it.values["name"] ?: it.values["cat"]}" }
        assertTrue(hits.toString(), hits.containsAll(listOf("action Deeplink", "event page")))
    }

    @Test
    fun thePlayedMovieIsIndexedWithItsAppAndWebLinks() {
        // The custom-scheme link gets a second to play before the index is read, and the url it
        // must hold is the http web form of the movie, not the custom scheme.
        Host().home().open("talnemextv://movies/m-1").waitFor(1000)
        val urls = FirebaseAppIndex.getInstance(RuntimeEnvironment.getApplication()).indexed.map { it.url }
        assertTrue(urls.toString(), urls.contains("http://tv.example.com/movies/m-1"))
    }
}
