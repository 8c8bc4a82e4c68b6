package com.talnemex.features.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.host.PlayBilling
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.productDetails.description.ProductDescriptionActivity
import com.talnemex.smartphone.screens.purchases.PurchasesActivity
import com.talnemex.smartphone.screens.subscriptions.SubscriptionsActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Subscriptions, buying, featured products, promo codes, purchases against the stand-in, whose payments stay unpaid. */
@RunWith(RobolectricTestRunner::class)
class ShopJobsTest {
    companion object {
        private var signedInUser: String? = null
    }

    /** Signs in as [user] through the sign-in screen unless an earlier test of this JVM already did. */
    private fun signedIn(user: String = "demo@example.com"): Host {
        if (user != signedInUser) AccessTokenStore.clearAccessToken()
        val host = Host().home()
        if (AccessTokenStore.hasAccessToken()) return host
        signedInUser = user
        return host.signIn(user)
    }

    /** Signed out, a product's page shows its plan, and Read more what it holds. */
    @Test
    fun aProductPageIsShownSignedOut() {
        AccessTokenStore.clearAccessToken()
        signedInUser = null
        val host = Host().home().open("talnemextv://products/p-base").waitUntil("Read more")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Basic monthly", "Read more")))
        host.tap("Read more").waitUntil("Harbour Town")
        assertEquals(host.screen(), ProductDescriptionActivity::class.java, host.activity?.javaClass)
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
        // a user with no payment in progress (another test leaves one for Sport)
        val host = signedIn("pin@example.com").open("talnemextv://promo?promo_code=NOPE").tap("Apply code")
        assertTrue(host.screen(), host.texts().contains("Invalid promo code"))
        host.open("talnemextv://promo?promo_code=SPORTFREE").tap("Apply code").waitFor(500)
        assertTrue(host.screen(), host.texts().containsAll(listOf("SPORTFREE", "Sport", "Free for 7 days")))
        // the product offers its plan free, paid by the code (unpaid)
        host.tap("Sport").waitUntil("Subscribe")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Sport monthly", "£0.00")))
        host.tap("Subscribe").waitFor(1000)
        assertTrue(ApiSubscriptions().getSubscriptions().toBlocking().value().none { it.plan.product?.id == "p-sport" })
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
        assertTrue(host.screen(), host.texts().containsAll(listOf("My purchases", "You have no purchases yet")))
    }

    @Test
    fun aPurchaseMadeEarlierIsListedAndOpensItsContent() {
        val host = signedIn("new@example.com")
        RouterImpl(host.activity as FragmentActivity).openRoute(AppConstants.USER_PURCHASES)
        host.waitUntil("Premiere").settle().tap("Premiere").waitUntil("New in cinemas: rent or buy it.")
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun productRowsAndContentsShowAndAProductChosenForContentEndsUnpaid() {
        // the plan rows come from two loads running at once (product, subscription status): both must land
        val host = signedIn("new@example.com").open("talnemextv://products/p-sport").waitUntil("Sport monthly")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Sport monthly", "£8.99")))
        host.open("talnemextv://products/p-base").waitUntil("Read more").tap("Read more").waitUntil("Harbour Town")
        assertEquals(host.screen(), ProductDescriptionActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Channels", "Movies", "Laugh Again", "Harbour Town")))
        // a title in both products: its subscribe button leads to the choice between them
        host.open("talnemextv://movies/m-4").waitUntil("subscriptionsButton").tap("subscriptionsButton")
        repeat(100) { if (host.activity !is PaymentFlowActivity) host.waitFor(100) }
        host.waitUntil("£8.99")
        assertEquals(host.screen(), PaymentFlowActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Night Shift", "Basic", "£5.99", "Sport", "£8.99")))
        host.tap("£8.99").waitUntil("Pay by card")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Pay by card", "Sport monthly", "£8.99")))
    }

    @Test
    fun rentingATitleStaysPendingUnpaidAndSeasonsListTheirOffers() {
        // buying it for good has no period to read
        val host = signedIn().open("talnemextv://movies/m-5").waitUntil("purchaseButton").tap("purchaseButton").waitUntil("£11.99")
        assertTrue(host.screen(), host.texts().contains("Buy") && !host.texts().contains("per 0 days"))
        host.open("talnemextv://movies/m-5").waitUntil("rentButton").tap("rentButton").settle()
        assertEquals(host.screen(), PaymentFlowActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Premiere", "Rent", "£3.99", "Rent for 48 hours, watch within 30 days")))
        host.tap("Pay").waitUntil("Pay by card")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Pay by card", "Rent", "£3.99", "for 48 hours")))
        // the card form page reports the card was sent; the payment then stays pending while polled
        val form = shadowOf(host.find("webView") as WebView).getJavascriptInterface("Android")
        form.javaClass.getMethod("postMessage", String::class.java).invoke(form, """{"event":"completed"}""")
        host.waitUntil("price_plan_button")
        assertTrue(host.screen(), host.texts().contains("Subscribe to watch this content"))
        assertTrue(host.screen(), host.find("rentButton") == null)
        // a series sold by the season: its page offers the seasons, each with its rent and buy prices
        host.open("talnemextv://series/s-2").waitUntil("seasonsButton").tap("seasonsButton").waitUntil("Season 1")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Office Days", "Season 1", "£4.99", "£9.99")))
    }

    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** The row of the list that holds [view]. */
    private fun rowOf(view: View) = generateSequence(view) { it.parent as? View }.first { it.parent is RecyclerView }

    @Test
    fun cashOpensItsPaymentPageAndTheExternalMethodTheBrowserBothUnpaid() {
        // the new user has a cash method; Basic monthly offers card, cash, operator and an external page
        val host = signedIn("new@example.com").open("talnemextv://products/p-base").waitUntil("https://example.com/cash")
        rowOf(host.find("https://example.com/cash")!!).performClick()
        host.waitUntil("webView")
        assertEquals(host.screen(), PaymentFlowActivity::class.java, host.activity?.javaClass)
        assertTrue(shadowOf(host.find("webView") as WebView).lastLoadedUrl.orEmpty().contains("/pages/payment.html"))
        host.back().open("talnemextv://products/p-base").waitUntil("https://example.com/cash").settle()
        rowOf(host.activity!!.window.decorView.all().last { it.id == R.id.price_button }).performClick()
        repeat(100) { if (!host.screen().contains("outside the app")) host.waitFor(100) }
        assertTrue(host.screen(), host.screen().contains("outside the app: android.intent.action.VIEW http://localhost"))
        assertTrue(host.screen(), host.texts().containsAll(listOf("Basic monthly", "https://example.com/cash")))
    }

    @Test
    fun playBillingIsOfferedWhereTheDeviceHasItAndACancelledPurchaseStaysUnpaid() {
        val billing = PlayBilling().install(RuntimeEnvironment.getApplication())
        val host = signedIn().open("talnemextv://products/p-sport").waitUntil("price_button").settle()
        // Sport monthly: card, the saved card and Google Play, one row each
        val rows = host.activity!!.window.decorView.all().filter { it.id == R.id.price_button }.map { rowOf(it) }
        assertEquals(host.screen(), 3, rows.size)
        // each row is named, and its price passes a tap on to the row
        assertFalse(host.find("price_button")!!.isClickable)
        host.tap("Google Play")
        repeat(100) { if (billing.bought.isEmpty()) host.waitFor(100) }
        assertEquals(listOf("sport_monthly"), billing.bought)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Sport monthly", "£8.99")))
        // paying with the saved card leaves the payment pending and the invoice unpaid: no Sport subscription
        rowOf(host.find("**** **** **** 4242")!!).performClick()
        repeat(100) { if (host.find("price_button") != null) host.waitFor(100) }
        assertTrue(host.screen(), host.find("price_button") == null)
        assertTrue(ApiSubscriptions().getSubscriptions().toBlocking().value().none { it.plan.product?.id == "p-sport" })
    }
}
