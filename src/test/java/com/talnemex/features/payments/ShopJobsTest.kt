package com.talnemex.features.payments

import androidx.fragment.app.FragmentActivity
import com.talnemex.api.AccessTokenStore
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity
import com.talnemex.smartphone.screens.purchases.PurchasesActivity
import com.talnemex.smartphone.screens.subscriptions.SubscriptionsActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Subscriptions, buying, featured products, promo codes, purchases (J50, J51, J53, J55, J57, J58) against the stand-in, whose payments stay unpaid. */
@RunWith(RobolectricTestRunner::class)
class ShopJobsTest {
    /** Signs in through the sign-in screen unless an earlier test of this JVM already did. */
    private fun signedIn(): Host {
        val host = Host().home()
        if (AccessTokenStore.hasAccessToken()) return host
        RouterImpl(host.activity as FragmentActivity).showSignIn()
        return host.waitFor(1000).type("phoneNumberField", "demo@example.com").type("passwordField", "demo1234")
            .tap("Sign in").waitFor(1500)
    }

    private fun Host.subscriptions(): Host {
        RouterImpl(activity as FragmentActivity).openRoute(AppConstants.SUBSCRIPTIONS)
        return settle()
    }

    @Test
    fun activeSubscriptionIsCancelledAfterConfirmation() {
        val host = signedIn().subscriptions()
        assertEquals(host.screen(), SubscriptionsActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("My subscriptions", "Basic", "Unsubscribe")))
        host.tap("Unsubscribe")
        assertTrue(host.screen(), host.texts().contains("Cancel the subscription Basic?"))
        host.tap("Unsubscribe").waitFor(1000)
        assertTrue(host.screen(), host.texts().contains("Basic"))
        assertFalse(host.screen(), host.texts().contains("Unsubscribe"))
    }

    @Test
    fun buyingAProductEndsOnTheCardFormAndStaysUnpaid() {
        val host = signedIn().subscriptions()
        host.tap("£8.99").waitFor(1000)
        assertEquals(host.screen(), PaymentFlowActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Sport monthly", "£8.99")))
        assertFalse(host.screen(), host.texts().contains("Retry"))
        host.back()
        assertTrue(host.screen(), host.texts().containsAll(listOf("Available products", "Sport", "£8.99")))
    }

    @Test
    fun unknownPromoCodeIsRefusedAndAKnownOneShowsItsProducts() {
        val host = signedIn().open("talnemextv://promo?promo_code=NOPE").tap("Apply code")
        assertTrue(host.screen(), host.texts().contains("Invalid promo code"))
        host.open("talnemextv://promo?promo_code=SPORTFREE").tap("Apply code").waitFor(500)
        assertTrue(host.screen(), host.texts().containsAll(listOf("SPORTFREE", "Sport", "Free for 7 days")))
    }

    @Test
    fun featuredProductsAndPurchasesOpen() {
        val host = signedIn()
        RouterImpl(host.activity as FragmentActivity).openRoute(AppConstants.FEATURED_PRODUCTS)
        host.settle()
        assertTrue(host.screen(), host.texts().containsAll(listOf("Basic", "£5.99", "Sport", "£8.99")))
        RouterImpl(host.activity as FragmentActivity).openRoute(AppConstants.USER_PURCHASES)
        host.settle()
        // the demo user's only purchase (a rental of Premiere) has expired, so none is listed
        assertEquals(host.screen(), PurchasesActivity::class.java, host.activity?.javaClass)
        assertFalse(host.screen(), host.texts().contains("Premiere"))
    }
}
