package com.talnemex.activity

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.v3.activity.AnswerActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings, feedback, about and FAQ (J59a, J59b, J59c, J59d). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private fun Host.page(key: String): Host {
        RouterImpl(activity as FragmentActivity).openRoute(key)
        return settle()
    }

    @Test
    fun settingsListTheirItems() {
        val host = Host().home().page(AppConstants.SETUP)
        assertEquals(host.screen(), SettingsActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Select language", "Clear search history", "Background playing")))
        host.tap("Select language")
        assertTrue(host.screen(), host.texts().containsAll(listOf("English", "Choose")))
    }

    @Test
    fun aboutShowsTheAppAndItsLinks() {
        val host = Host().home().open("talnemextv://about")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Privacy policy", "User agreement", "Web version")))
        assertTrue(host.screen(), host.texts().any { it.startsWith("Version ") && it.length > "Version ".length })
    }

    @Test
    fun faqQuestionOpensItsAnswer() {
        val host = Host().home().page(AppConstants.FAQ)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Android", "How do I sign in?", "Can I watch offline?")))
        host.tap("How do I sign in?")
        assertEquals(host.screen(), AnswerActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Use your e-mail and password."))
    }

    @Test
    fun feedbackLoadsTheConfigsFeedbackPage() {
        val host = Host().home().page(AppConstants.FEEDBACK).waitFor(500)
        assertEquals(host.screen(), FeedbackActivity::class.java, host.activity?.javaClass)
        val web = host.activity!!.findViewById<WebView>(ResourceIds.webView)
        assertTrue(host.screen(), shadowOf(web).lastLoadedUrl.orEmpty().endsWith("pages/feedback.html"))
    }
}
