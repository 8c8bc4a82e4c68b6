/*
 * Drives the signed-in account screens through Host. Each test starts at home, signs in as one
 * backend user and reaches a screen by a route key through page, or by taps. PINs go in through
 * pin and switch states are read through isOn. Assertions check the host's activity class and its
 * visible texts, and signedOut runs after every test.
 */
package com.talnemex.v3.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.host.FingerprintReader
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.navigation.RouterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The account hub and details, cards, profiles and the PIN, signed in as the stand-in's users. The tests
 * share one stand-in, so each changes only what no other test here reads (demo's Kids profile, new@'s account, pin@'s lock).
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The token store and the last PIN check outlive a test in this JVM: each test ends signed out, unchecked, so the
     * next app starts so (a token cleared once that app runs is missing from its first requests, which then ask for a sign-in).
     */
    @After
    fun signedOut() {
        AccessTokenStore.clearAccessToken()
        PinCodeManager.resetPinVerification()
    }

    /**
     * Routes from the current activity, which must be a FragmentActivity or the cast throws.
     * Returns the settled host so that calls can chain.
     */
    private fun Host.page(key: String): Host {
        RouterImpl(activity as FragmentActivity).openRoute(key)
        return settle()
    }

    /**
     * Taps one key per character, finding each key by the digit's own text, then waits 500 ms;
     * pin("1234") taps 1, 2, 3 and 4.
     */
    private fun Host.pin(digits: String) = apply { digits.forEach { tap(it.toString()) } }.waitFor(500)

    /**
     * False when nothing matches or the view is not a SwitchCompat, so a missing switch reads as
     * off.
     */
    private fun Host.isOn(switch: String) = (find(switch) as? SwitchCompat)?.isChecked == true

    @Test
    fun accountHubOffersTheAccountPages() {
        val host = Host().home().signIn().page(AppConstants.ACCOUNT)
        assertEquals(host.screen(), AccountActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Change password", "Security", "Sign out")))
        // Waits for the details to load; London is the city the demo account shows below.
        host.tap("Manage account").waitUntil("London")
        assertEquals(host.screen(), ManageAccountActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("demo@example.com", "London")))
    }

    @Test
    fun savedCardIsDeletedAfterConfirmation() {
        val host = Host().home().signIn().page(AppConstants.CARDS).waitUntil("4242")
        assertTrue(host.screen(), host.texts().any { it.contains("4242") })
        // Deletion takes the dialog's OK; until then polls until no view shows the card number.
        host.tap("Delete").tap("OK").until { find("4242") == null }
        assertFalse(host.screen(), host.texts().any { it.contains("4242") })
    }

    @Test
    fun newProfileIsListed() {
        val host = Host().home().signIn().page(AppConstants.USER_PROFILES)
        host.tap("Add profile")
        assertEquals(host.screen(), ProfileEditorActivity::class.java, host.activity?.javaClass)
        // The keyboard's Done creates the profile.
        (host.type("Name", "Kiddo").find("Kiddo") as EditText).onEditorAction(EditorInfo.IME_ACTION_DONE)
        host.settle().back().waitUntil("Kiddo")
        assertEquals(host.screen(), ProfilesListActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Kiddo"))
    }

    @Test
    fun pinIsCreatedOnlyWhenTheConfirmationMatches() {
        val host = Host().home().signIn().page(AppConstants.CREATE_PIN)
        "1234".forEach { host.tap(it.toString()) }
        "4321".forEach { host.tap(it.toString()) }
        // Creation reads the PIN twice: 1234 then 4321 do not match, so it fails with this error.
        assertTrue(host.screen(), host.texts().contains("Could not create the PIN"))
        "12341234".forEach { host.tap(it.toString()) }
        // Eight taps enter 1234 twice, which match; once the PIN exists, the security page shows
        // the purchase PIN switch on.
        host.waitFor(1000).page(AppConstants.SECURITY).until { isOn("purchasePinCodeSwitch") }
        assertTrue(host.screen(), host.isOn("purchasePinCodeSwitch"))
    }

    @Test
    fun accountEditsAreSavedAndShownWhenReopened() {
        val host = Host().home().signIn("new@example.com").page(AppConstants.ACCOUNT).tap("Manage account").waitUntil("new@example.com")
        // The field is found by its current text, so each edit names the text the step before left
        // in it.
        host.type("new@example.com", "not-an-email")
        assertTrue(host.screen(), host.texts().contains("Enter a valid email address"))
        host.type("not-an-email", "me@example.com")
        (host.find("til_city") as TextInputLayout).editText!!.setText("Paris")
        // Leaving with edits asks to save; Yes saves, and reopening must show the new values.
        host.back().tap("Yes").waitUntil("Manage account").tap("Manage account").waitUntil("Paris")
        assertTrue(host.screen(), host.texts().containsAll(listOf("me@example.com", "Paris")))
    }

    @Test
    fun profileIsRenamedThenDeleted() {
        val host = Host().home().signIn().page(AppConstants.USER_PROFILES).waitUntil("Kids").tap("Kids").type("Kids", "Juniors").back()
        assertTrue(host.screen(), host.until { find("Juniors") != null }.activity is ProfilesListActivity)
        // The wait ends only once the list is back and the renamed profile is gone from it.
        host.tap("Juniors").tap("Delete").until { activity is ProfilesListActivity && find("Juniors") == null }
        assertTrue(host.screen(), host.activity is ProfilesListActivity && host.find("Juniors") == null)
    }

    /** With the child lock on, leaving a kid profile from the drawer takes the PIN; a wrong one is refused. */
    @Test
    fun leavingAKidProfileAsksForThePin() {
        val host = Host().home().signIn("pin@example.com").page(AppConstants.SECURITY).waitUntil("childLockSwitch")
        // Turning the lock on takes pin@'s PIN 1234; the switch is read only after it reports on.
        host.tap("childLockSwitch").pin("1234").until { isOn("childLockSwitch") }
        assertTrue(host.screen(), host.isOn("childLockSwitch"))
        host.back().tap("Open menu").tap("Pin User").tap("Little").waitFor(1500)
        PinCodeManager.resetPinVerification() // the last check is older than its time window
        // Leaving Little for Pin User now asks the PIN, and 9999 is refused.
        host.tap("Open menu").tap("Little").tap("Pin User").pin("9999").waitUntil("Wrong PIN")
        assertTrue(host.screen(), host.texts().contains("Wrong PIN"))
        // The right PIN closes the keypad, so digit2 is gone; the drawer must then list Pin User
        // and no longer Little.
        host.pin("1234").until { find("digit2") == null }.waitFor(1500).tap("Open menu")
        assertTrue(host.screen(), host.texts().contains("Pin User") && !host.texts().contains("Little"))
    }

    @Test
    fun pinIsChangedAndDroppedOnlyWithTheCurrentPin() {
        val host = Host().home().signIn("new@example.com").page(AppConstants.CREATE_PIN).pin("12341234").waitFor(1000)
        // Pin settings asks the current PIN first: 9999 is wrong, so the new 5678 typed twice is
        // refused.
        host.page(AppConstants.SECURITY).waitUntil("Pin settings").tap("Pin settings").pin("9999").pin("56785678").waitUntil("Wrong PIN")
        assertTrue(host.screen(), host.texts().contains("Wrong PIN"))
        // With 1234 accepted, the change to 5678 goes through and the flow returns to the security
        // page.
        host.pin("1234").pin("56785678").until { activity is SecurityActivity }.waitUntil("purchasePinCodeSwitch")
        // Dropping the purchase PIN asks the current one, so the old 1234 is now wrong; 5678 turns
        // the switch off.
        host.tap("purchasePinCodeSwitch").pin("1234").waitUntil("Wrong PIN")
        assertTrue(host.screen(), host.texts().contains("Wrong PIN"))
        host.pin("5678").until { activity is SecurityActivity && !isOn("purchasePinCodeSwitch") }
        assertFalse(host.screen(), host.isOn("purchasePinCodeSwitch"))
    }

    /** A checked PIN is kept under the finger; a later PIN prompt then takes the finger instead. */
    @Test
    fun fingerprintAnswersThePinPrompt() {
        FingerprintReader.install()
        // page routes from the current activity, so the test first waits for the main screen after
        // sign-in.
        val host = Host().home().signIn("pin@example.com").until { activity is MainScreenActivity }.page(AppConstants.SECURITY).waitUntil("fingerprintSwitch")
        host.tap("fingerprintSwitch").pin("9999").waitUntil("Wrong PIN")
        assertTrue(host.screen(), host.texts().contains("Wrong PIN"))
        host.pin("1234").until { isOn("fingerprintSwitch") }
        assertTrue(host.screen(), host.isOn("fingerprintSwitch"))
        host.tap("Pin settings")
        // With the fingerprint switch on, Pin settings waits for the finger; the touch answers it,
        // and the flow goes on to entering a new PIN.
        FingerprintReader.touch()
        assertTrue(host.waitUntil("Enter a new PIN").screen(), host.texts().contains("Enter a new PIN"))
    }
}
