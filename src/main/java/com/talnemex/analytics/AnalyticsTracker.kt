/*
 * Turns app activity (logins, playback, payments, screen opens, app launches and deep links) into
 * analytics calls on AnalyticsHelper, from one shared singleton. Each public track method maps its
 * input to fixed category, action and label strings, then hands off to sendEvent, sendScreen or
 * sendIdOnce. The shared field lastScreenId links sendIdOnce and sendScreen, so the order of
 * screen calls decides whether an item view is sent again. flush sends pendingScreen only when it
 * is non-empty, and then clears it.
 */
package com.talnemex.analytics

import android.net.Uri
import android.text.TextUtils
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.libcommonutils.index.ContentIndex
import com.talnemex.utils.DebugLog
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.SocialType
import com.talnemex.smartphone.ResourceIds

object AnalyticsTracker {
    /**
     * Content types that trackPlay reports under the "VOD" category.
     */
    private val vodTypes = listOf(
        PlayableContent.Type.MOVIE,
        PlayableContent.Type.EPISODE,
        PlayableContent.Type.CATCHUP,
        PlayableContent.Type.NEWS
    )

    private var pendingScreen: String? = null
    private var enabled = true
    /**
     * Id of the last item screen sent by sendIdOnce. sendScreen resets it to "", so any other
     * screen sent in between lets the same id be sent again.
     */
    private var lastScreenId: String? = null

    /**
     * Both strings are read once, when the object is first used, so TvApplication.instance must
     * already exist by then.
     */
    private val deeplinkScheme = TvApplication.instance.getString(ResourceIds.deeplink_scheme)
    private val deeplinkWebHost = TvApplication.instance.getString(ResourceIds.deeplink_web_host)

    fun flush() {
        sendPending()
    }

    /**
     * Nothing is sent for a null userId. The social type's value becomes the event label, or ""
     * when none is given, and the auth event goes out before the user id is set.
     */
    fun trackLogin(userId: String?, socialType: SocialType? = null) {
        if (userId != null) {
            sendAuthEvent("Login", socialType?.value ?: "")
            setUserId(userId)
        }
    }

    fun trackNotAuthorized() {
        sendAuthEvent("Not Authorized", "Profile")
    }

    fun trackPlay(content: PlayableContent) {
        // CHANNEL maps to "Channels" and the vodTypes to "VOD". Any other type yields null, so no
        // event is sent.
        val type = when (content.type) {
            PlayableContent.Type.CHANNEL -> "Channels"
            in vodTypes -> "VOD"
            else -> null
        }
        type?.let {
            sendEvent(category = it, action = "Play", id = content.id, count = 0)
        }
    }

    fun trackPasswordReset() {
        sendAuthEvent("PasswordReset", "")
    }

    fun trackAccountCreation() {
        sendAuthEvent("Account Creation", "")
    }

    fun trackAccountConfirmation() {
        sendAuthEvent("Account Confirmation", "")
    }

    /**
     * The amount is converted from cents to major units, so 1999 is sent as 19.99.
     */
    fun trackPayment(info: PaymentInfo) {
        AnalyticsHelper.sendEcommerce(
            info.transactionId,
            info.productId,
            info.productName,
            info.amountInCents / 100.0,
            info.currencyCode,
            info.category
        )
    }

    fun trackPaymentStart(productId: ProductIdentity) {
        // Only Subscription identities are tracked, and any other ProductIdentity is ignored. The
        // same check guards the finish and open events below.
        if (productId is ProductIdentity.Subscription)
            sendEvent(
                "subscription",
                "payment/start",
                productId.productId
            )
    }

    fun trackPaymentFinish(productId: ProductIdentity) {
        if (productId is ProductIdentity.Subscription)
            sendEvent(
                "subscription",
                "payment/finish",
                productId.productId
            )
    }

    fun trackSubscriptionOpen(productId: ProductIdentity) {
        if (productId is ProductIdentity.Subscription)
            sendEvent(
                "subscription",
                "open",
                productId.productId
            )
    }

    fun trackMovies() {
        sendScreen("Movies")
    }

    fun trackMovie(slug: String) {
        sendIdOnce(slug, "Movie")
    }

    fun trackMatch(id: String) {
        sendIdOnce(id, "Match")
    }

    fun trackNews(id: String) {
        sendIdOnce(id, "News")
    }

    fun trackFeedback() {
        sendScreen("Feedback")
    }

    fun trackChannel(slug: String) {
        sendIdOnce(slug, "Channel")
    }

    fun trackCatchup(id: String) {
        sendIdOnce(id, "Catchup")
    }

    fun trackAbout() {
        sendScreen("About")
    }

    fun trackVote(action: String, value: Boolean) {
        // The boolean becomes the label "yes" or "no".
        sendEvent("Vote", action, if (value) "yes" else "no", 0)
    }

    fun trackTvGuide() {
        sendScreen("TV Guide")
    }

    fun trackSeriesList() {
        sendScreen("Series")
    }

    fun trackSeriesOpen(slug: String) {
        sendIdOnce(slug, "Series")
    }

    fun trackRadioAudioShows() {
        sendScreen("Radio audio shows")
    }

    fun trackRadioStations() {
        sendScreen("Radio stations")
    }

    fun trackProgramEvents() {
        sendScreen("Program events")
    }

    fun trackAppLaunch(packageName: String) {
        AnalyticsHelper.sendAction(
            "application_id",
            "Launch app",
            withAppIdSuffix(packageName),
            0L
        )
    }

    /**
     * A null index from buildIndex is still passed to sendContentIndexing.
     */
    fun indexContent(playableContent: PlayableContent?) {
        AnalyticsHelper.sendContentIndexing(buildIndex(playableContent))
    }

    /**
     * Switches on identity.type, not content.type as trackPlay does. Null content and types other
     * than channel, movie and episode give null. For example, a movie with id "abc" gets the path
     * "movies/abc".
     */
    private fun buildIndex(playableContent: PlayableContent?): ContentIndex? {
        if (playableContent == null) return null
        return when (playableContent.identity.type) {
            ContentIdentity.Type.CHANNEL -> {
                ContentIndex(
                    playableContent.id,
                    "channels/${playableContent.id}",
                    TvApplication.instance.getString(ResourceIds.tv_guide_content_name, playableContent.title)
                )
            }
            ContentIdentity.Type.MOVIE -> {
                ContentIndex(
                    playableContent.id,
                    "movies/${playableContent.id}",
                    TvApplication.instance.getString(ResourceIds.movie_content, playableContent.title)
                )
            }
            ContentIdentity.Type.EPISODE -> {
                ContentIndex(
                    playableContent.id,
                    "episodes/${playableContent.id}",
                    TvApplication.instance.getString(ResourceIds.series_episode_content, playableContent.title)
                )
            }
            else -> null
        }
    }

    @JvmStatic
    fun sendDeepLinkEvent(category: String, action: String, uri: Uri) {
        // Web links count only when their authority equals deeplinkWebHost. For the app scheme,
        // every "//" in the scheme-specific part becomes "/", so "//movies/abc" turns into
        // "/movies/abc".
        val path = when (uri.scheme) {
            "http", "https" -> {
                if (uri.authority == deeplinkWebHost) {
                    uri.encodedPath
                } else {
                    null
                }
            }
            deeplinkScheme -> {
                uri.encodedSchemeSpecificPart.replace("//", "/")
            }
            else -> {
                null
            }
        }

        if (path != null) {
            // Only one trailing slash is removed, so "/movies/abc/" becomes "/movies/abc" and "/"
            // becomes "".
            val normalisedPath = if (path.endsWith("/")) path.substring(0, path.length - 1) else path
            sendEvent(category, action, normalisedPath)
        }
    }

    /**
     * A blank suffix leaves the package name as it is. Otherwise the result is the name, a dot and
     * the suffix, as in "com.x" plus "s" giving "com.x.s".
     */
    private fun withAppIdSuffix(packageName: String) = buildString {
        append(packageName)
        TvApplication.instance.getString(ResourceIds.application_id_analytics_suffix)
            .takeIf(String::isNotBlank)
            ?.let {
                append(".")
                append(it)
            }
    }

    private fun sendPending() {
        // Setting pendingScreen to "" after sending makes a second flush do nothing. Going through
        // sendScreen also clears lastScreenId.
        pendingScreen.takeUnless { it.isNullOrEmpty() }
            ?.let {
                sendScreen(it)
                pendingScreen = ""
            }
    }

    /**
     * The second parameter becomes the event label. The category is always "Authentication".
     */
    private fun sendAuthEvent(action: String, category: String) {
        sendEvent("Authentication", action, category, 0)
    }

    // Skips the screen view when the same item is opened again.
    private fun sendIdOnce(id: String, prefix: String) {
        // TextUtils.equals accepts null, which covers the first call, when lastScreenId is still
        // null.
        if (TextUtils.equals(id, lastScreenId)) {
            return
        }
        sendScreen("$prefix/$id")
        // This must come after sendScreen, because sendScreen clears lastScreenId to "".
        lastScreenId = id
    }

    /**
     * The debug line joins the four values with dots, and count is widened to Long for
     * AnalyticsHelper.
     */
    private fun sendEvent(category: String, action: String, id: String, count: Int = 0) {
        DebugLog.d(this, "send event. $category.$action.$id.$count")
        AnalyticsHelper.sendAction(category, action, id, count.toLong())
    }

    private fun sendScreen(screen: String) {
        DebugLog.d(this, screen)
        AnalyticsHelper.sendView(screen)
        // Clearing this means the next sendIdOnce call always sends, even for the previous id.
        lastScreenId = ""
    }

    private fun setUserId(userId: String) {
        DebugLog.e(this, "set user id. ", userId)
        AnalyticsHelper.sendLogin(userId)
    }
}
