/*
 * Robolectric tests that walk the app's sign-in, sign-up, code confirmation, social sign-in and
 * sign-out screens through Host, which finds views by id or text, then assert on the current
 * activity class and on AccessTokenStore. Most tests start from the home screen and open sign-in
 * through signInScreen, which routes from whatever activity is current. codeFor lets a test read a
 * code or password that is only printed to System.out. It copies that output while the action runs
 * and returns the latest match for the login. In each assertion, host.screen() is the failure
 * message.
 */
package com.talnemex.v3.activity

import android.webkit.WebView
import androidx.core.view.allViews
import androidx.fragment.app.FragmentActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL

/** Runs [action], then waits for the code the stand-in prints for [login] (it sends no SMS or e-mail). */
internal fun Host.codeFor(login: String, action: Host.() -> Unit): String {
    // Saves the real stream so it can be put back in the finally block, even if the action or the
    // polling throws.
    val out = System.out
    val seen = ByteArrayOutputStream()
    // Every byte still reaches the original stream and is also copied into seen. Writes and the
    // polling reads lock seen, so a print from another thread never overlaps a read. The true
    // argument turns on autoflush.
    System.setOut(PrintStream(object : OutputStream() {
        override fun write(b: Int) = out.write(b).also { synchronized(seen) { seen.write(b) } }
    }, true))
    val code = Regex("code for ${Regex.escape(login)}: (\\d+)")
    try {
        action()
        // At most 200 checks, with waitFor(50) between them; the loop stops at the first match. If
        // nothing matches, it falls through and the lookup below fails.
        for (i in 1..200) if (code.containsMatchIn(synchronized(seen) { seen.toString() })) break else waitFor(50)
    } finally {
        System.setOut(out)
    }
    // last() takes the newest code when several were printed for the login, as after a resend.
    // With no match, last() throws NoSuchElementException and the test fails.
    return code.findAll(seen.toString()).last().groupValues[1]
}

/** Sign in, social sign in, sign up, confirm by code, the unconfirmed account, sign out against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    /** The token store outlives a test in this JVM: each test starts signed out. */
    @Before
    fun signedOut() = AccessTokenStore.clearAccessToken()

    /**
     * Routes from the current activity, so that activity must be a FragmentActivity or the cast
     * throws. It returns the settled Host so calls can be chained.
     */
    private fun Host.signInScreen(): Host {
        RouterImpl(activity as FragmentActivity).showSignIn()
        return settle()
    }

    @Test
    fun signInOpensTheSignedInMainPage() {
        val host = Host().home().signInScreen()
        assertEquals(host.screen(), SignInDefaultActivity::class.java, host.activity?.javaClass)
        // These are the credentials the server accepts. The wait gives the request and the switch
        // to the main screen time to finish.
        host.type("phoneNumberField", "demo@example.com").type("passwordField", "demo1234").tap("Sign in").waitFor(2000)
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(AccessTokenStore.hasAccessToken())
    }

    @Test
    fun signInRefusesAnEmptyPasswordAndShowsAWrongOne() {
        val host = Host().home().signInScreen()
        // No wait follows: with the password empty, the screen is expected to stay, so the check
        // runs at once.
        host.type("phoneNumberField", "demo@example.com").tap("Sign in")
        assertEquals(host.screen(), SignInDefaultActivity::class.java, host.activity?.javaClass)
        // A password that is filled in but wrong must leave the user on the same screen, show
        // authError and store no token.
        host.type("passwordField", "wrong-password").tap("Sign in").waitFor(1000)
        assertEquals(host.screen(), SignInDefaultActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.find("authError")?.isShown == true)
        assertFalse(AccessTokenStore.hasAccessToken())
    }

    @Test
    fun signUpAcceptsTheEulaThenTheUnconfirmedAccountIsConfirmedByCode() {
        val host = Host().home().signInScreen().tap("Sign up")
        host.type("signUpLogin", "fresh@example.com").type("signUpPassword", "secret12").tap("Next")
        // Accepting the EULA finishes sign-up and leads to code confirmation. Resend starts
        // disabled there.
        host.tap("I agree").waitFor(1000)
        assertEquals(host.screen(), ConfirmUserByCodeScreenActivity::class.java, host.activity?.javaClass)
        assertFalse(host.screen(), host.find("btn_resend")!!.isEnabled)
        // Signing in with the new account before it is confirmed must lead to the not-confirmed
        // screen, not the main screen.
        host.signInScreen().type("phoneNumberField", "fresh@example.com").type("passwordField", "secret12").tap("Sign in").waitFor(1000)
        assertEquals(host.screen(), SignInUserNotConfirmedActivity::class.java, host.activity?.javaClass)
        val code = host.codeFor("fresh@example.com") { tap("resendAuthCode") }
        // The wrong code is chosen to differ from the real one: a real "1000" gives "1001", and
        // any other real code gives "1000". The first attempt therefore always fails.
        host.type("codeField", if (code == "1000") "1001" else "1000").tap("btn_next").waitUntil("Wrong code")
        assertTrue(host.screen(), host.find("Wrong code")?.isShown == true)
        host.type("codeField", code).tap("btn_next").waitFor(2000)
        assertTrue(host.screen(), AccessTokenStore.hasAccessToken())
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun signInWithTheMobileNumberSignsInTheDetectedNumber() {
        val host = Host().home().signInScreen().tap("Sign in with your mobile number").waitFor(2000)
        assertTrue(host.screen(), AccessTokenStore.hasAccessToken())
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }

    /** Sign-up with the prefilled number of a registered user asks whether to sign in with it; Yes goes to sign-in. */
    @Test
    fun signUpWithARegisteredNumberOffersToSignIn() {
        val question = "This phone number is already registered. Sign in with it?"
        val host = Host().home().signInScreen().tap("Sign up").waitUntil(question)
        assertTrue(host.screen(), host.find(question) != null)
        host.tap("Yes")
        assertEquals(host.screen(), SignInDefaultActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun backOnSignUpGoesBackToSignIn() {
        val host = Host().home().signInScreen().tap("Sign up").back()
        assertEquals(host.screen(), SignInDefaultActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun signOutFromTheAccountClearsTheToken() {
        val host = Host().home().signInScreen()
        host.type("phoneNumberField", "demo@example.com").type("passwordField", "demo1234").tap("Sign in").waitFor(1500)
        // The account page is opened by route and not by tapping through the menu. Signing out
        // must clear the token and land on the main screen.
        RouterImpl(host.activity as FragmentActivity).openRoute(com.talnemex.app.AppConstants.ACCOUNT)
        host.settle().tap("Sign out").waitFor(1500)
        assertFalse(host.screen(), AccessTokenStore.hasAccessToken())
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun socialSignInExchangesTheCodeFromTheRedirect() {
        val host = Host().home().signInScreen().tap("socialLoginButton")
        // Takes the first WebView found in the activity's window view tree. first() throws if the
        // social button opened none.
        val webView = host.activity!!.window.decorView.allViews.filterIsInstance<WebView>().first()
        // The shadow records the URL the app asked the WebView to load, and the test then drives
        // that page itself over HTTP.
        val page = Shadow.extract<ShadowWebView>(webView).lastLoadedUrl
        // The WebView shows the stand-in's social page; the user signs in there and it redirects.
        val form = URL(page).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the sign-in reply can be read.
        form.instanceFollowRedirects = false
        form.doOutput = true
        // The form body is URL-encoded, so %40 is the "@" of the e-mail.
        form.outputStream.use { it.write("username=demo%40example.com&password=demo1234".toByteArray()) }
        val redirect = form.getHeaderField("Location")
        assertTrue(redirect, redirect.startsWith("https://social.finish.page"))
        // Hands the redirect to the app's WebViewClient as a WebView would. true means the app
        // took the URL over; it then exchanges the code in it for a token.
        assertTrue(Shadow.extract<ShadowWebView>(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect))
        host.waitFor(1500)
        assertTrue(host.screen(), AccessTokenStore.hasAccessToken())
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }
}
