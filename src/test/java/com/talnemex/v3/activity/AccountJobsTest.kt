package com.talnemex.v3.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account hub and details, cards, profiles and the PIN (J45-J49), signed in as the stand-in's demo user. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /** The token store outlives a test in this JVM: each test starts signed out. */
    @Before
    fun signedOut() = AccessTokenStore.clearAccessToken()

    private fun signedIn(): Host {
        val host = Host().home()
        RouterImpl(host.activity as FragmentActivity).showSignIn()
        return host.settle().type("phoneNumberField", "demo@example.com").type("passwordField", "demo1234")
            .tap("Sign in").waitFor(1500)
    }

    private fun Host.page(key: String): Host {
        RouterImpl(activity as FragmentActivity).openRoute(key)
        return settle()
    }

    @Test
    fun accountHubOffersTheAccountPages() {
        val host = signedIn().page(AppConstants.ACCOUNT)
        assertEquals(host.screen(), AccountActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Change password", "Security", "Sign out")))
        host.tap("Manage account")
        assertEquals(host.screen(), ManageAccountActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("demo@example.com", "London")))
    }

    @Test
    fun savedCardIsDeletedAfterConfirmation() {
        val host = signedIn().page(AppConstants.CARDS)
        assertTrue(host.screen(), host.texts().any { it.contains("4242") })
        host.tap("Delete").tap("OK").waitFor(1000)
        assertFalse(host.screen(), host.texts().any { it.contains("4242") })
    }

    @Test
    fun newProfileIsListed() {
        val host = signedIn().page(AppConstants.USER_PROFILES)
        host.tap("Add profile")
        assertEquals(host.screen(), ProfileEditorActivity::class.java, host.activity?.javaClass)
        // The keyboard's Done creates the profile.
        (host.type("Name", "Kiddo").find("Kiddo") as EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)
        host.settle().back().waitFor(1000)
        assertEquals(host.screen(), ProfilesListActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Kiddo"))
    }

    @Test
    fun pinIsCreatedOnlyWhenTheConfirmationMatches() {
        val host = signedIn().page(AppConstants.CREATE_PIN)
        "1234".forEach { host.tap(it.toString()) }
        "4321".forEach { host.tap(it.toString()) }
        assertTrue(host.screen(), host.texts().contains("Could not create the PIN"))
        "12341234".forEach { host.tap(it.toString()) }
        host.waitFor(1000).page(AppConstants.SECURITY)
        assertTrue(host.screen(), (host.find("purchasePinCodeSwitch") as SwitchCompat).isChecked)
    }
}
