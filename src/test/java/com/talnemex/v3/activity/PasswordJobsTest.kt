/*
 * Robolectric tests of the password jobs: simple sign-in by a password sent as a code, reset by
 * code, and change of password. A class-wide system property selects the implicit sign-in form
 * before any test's Host is built, and it is cleared after the last test. Each test starts signed
 * out. Passwords and codes are read with codeFor from AuthJobsTest in the same package.
 */
package com.talnemex.v3.activity

import androidx.fragment.app.FragmentActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Simple sign in with the password sent by SMS, reset and change password against the stand-in,
 * whose startup config asks the implicit sign-in form from the app's start (the app reads it once a process).
 */
@RunWith(RobolectricTestRunner::class)
class PasswordJobsTest {
    companion object {
        /**
         * The name of the system property that carries the startup config as JSON.
         */
        private const val STARTUP = "mockserver.config.startup"

        @BeforeClass
        @JvmStatic
        fun implicitForm() {
            // Asks for the implicit sign-in form, e-mail sign-in and confirmation by code. It runs
            // once, before the first test of the class.
            System.setProperty(STARTUP, """{"login_form_type": "implicit", "auth_type": "email", "email_confirmation_type": "code"}""")
        }

        @AfterClass
        @JvmStatic
        fun defaultForm() {
            // Cleared so that test classes run later in this JVM see the default config.
            System.clearProperty(STARTUP)
        }
    }

    @Before
    fun signedOut() = AccessTokenStore.clearAccessToken()

    /**
     * The fields here are named by the texts "Phone or email" and "Password", not by ids as in
     * AuthJobsTest.
     */
    private fun Host.signIn(login: String, password: String): Host {
        RouterImpl(activity as FragmentActivity).showSignIn()
        return settle().type("Phone or email", login).type("Password", password).tap("signInBtn").waitFor(2000)
    }

    @Test
    fun simpleSignInSendsThePasswordBySmsAndSignsInWithIt() {
        val host = Host().home()
        RouterImpl(host.activity as FragmentActivity).showSignIn()
        host.settle()
        // The implicit form opens SignInSimpleActivity instead of the default sign-in screen.
        assertEquals(host.screen(), SignInSimpleActivity::class.java, host.activity?.javaClass)
        host.type("Phone or email", "pin@example.com")
        // The password button is enabled only after a login is typed. The loop makes up to 200
        // checks and stops early; find(...)!! throws if the button is missing.
        for (i in 1..200) if (host.find("passwordButton")!!.isEnabled) break else host.waitFor(50)
        // The password that would go by SMS is read from the printed output, captured while the
        // button is tapped.
        val password = host.codeFor("pin@example.com") { tap("passwordButton") }
        host.type("Password", password).tap("signInBtn").waitFor(2000)
        assertTrue(host.screen(), AccessTokenStore.hasAccessToken())
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun resetPasswordByCodeSetsANewPasswordThatSignsIn() {
        val host = Host().home()
        // The page opens with an empty argument; the login is typed on the page itself.
        RouterImpl(host.activity as FragmentActivity).showPasswordResetPage("")
        val code = host.settle().codeFor("pin@example.com") { type("phone_or_email_input_field", "pin@example.com").tap("submit_button") }
        assertEquals(host.screen(), ResetPasswordConfirmByCodeScreenActivity::class.java, host.activity?.javaClass)
        host.type("codeField", code).tap("btn_next").waitFor(1000)
        assertEquals(host.screen(), ResetPasswordEnterNewScreenActivity::class.java, host.activity?.javaClass)
        host.type("newPasswordInput", "reset123").tap("btn_done").waitFor(1000)
        // Signing in with the new password proves the reset was stored.
        host.signIn("pin@example.com", "reset123")
        assertTrue(host.screen(), AccessTokenStore.hasAccessToken())
    }

    @Test
    fun changePasswordRefusesAWrongCurrentOneThenShowsPasswordChanged() {
        val host = Host().home().signIn("new@example.com", "demo1234")
        RouterImpl(host.activity as FragmentActivity).openRoute(AppConstants.CHANGE_PASSWORD)
        host.settle().type("oldPasswordField", "wrong-one").type("newPasswordField", "newpass12").tap("changePassword")
        // waitUntil returns the Host, so find can read the message it waited for.
        assertTrue(host.screen(), host.waitUntil("The current password is wrong").find("The current password is wrong")?.isShown == true)
        host.type("oldPasswordField", "demo1234").tap("changePassword").waitUntil("Password changed")
        assertTrue(host.screen(), host.find("Password changed")?.isShown == true)
    }
}
