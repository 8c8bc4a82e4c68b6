/*
 * Turns navigation requests from screens into shown pages, started activities, local broadcasts or
 * opened URLs, all bound to one Activity. Most requests pass through showPageInternal: a small
 * builder lambda fills a fresh Bundle through the add…GroupArgs helpers, the constructor's
 * transition bundle is added, and PageRouter receives the path, the bundle and an optional
 * resource-type/id pair for analytics. A few pages are opened on PageRouter directly and so carry
 * no transition bundle. Content details and banners may leave the app through deep links before
 * any page is chosen, and payments choose between an in-app page and an external browser. The
 * constructor's stub flag picks stub page variants for channels, series and movies.
 */
package com.talnemex.v3.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import app.navigation.PageRouter
import com.talnemex.smartphone.ResourceIds
import app.util.toBundle
import com.talnemex.analytics.AnalyticEventFactory
import com.talnemex.analytics.AnalyticTypeMapper
import com.talnemex.analytics.AnalyticsTracker
import com.talnemex.analytics.ResourceType
import com.talnemex.api.Ntp
import com.talnemex.app.AppConstants
import com.talnemex.deeplink.Deeplink
import com.talnemex.difflist.ItemKey
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.products.ProductInfo
import com.talnemex.libcommonutils.AnalyticsHelper
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.lifecycle.ActivityHolder
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.ShortBannerItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.items.Titled
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import java.util.Date

/**
 * Router bound to a single Activity, which it uses for starting intents, reading strings and
 * opening URLs. useStubsForContent switches the channel, series and movie detail paths to their
 * stub variants. transitionBundle is attached under "transition" to every page opened through
 * showPageInternal, and is stored even when it is null.
 */
class RouterImpl @JvmOverloads constructor(
    private val activity: Activity,
    private val useStubsForContent: Boolean = false,
    private val transitionBundle: Bundle? = null,
) : Router {

    /**
     * Fills [params] with the page arguments and the transition bundle, then shows the page.
     */
    private fun showPageInternal(
        path: String,
        params: Bundle = Bundle(),
        contentType: Pair<ResourceType, String>? = null,
        block: Bundle.() -> Unit = {}
    ) {
        // The caller's arguments are written first, so that the transition entry written next
        // always replaces any "transition" key the block may have set.
        block(params)
        // Runs after the block so that every page opened this way carries the same transition data
        // as the others.
        params.putBundle("transition", transitionBundle)
        // contentType travels as resourceAnalyticsInfo; null means the page is shown without a
        // resource type and id for analytics.
        PageRouter.showPageInternal(
            path,
            bundle = params,
            resourceAnalyticsInfo = contentType
        )
    }

    /**
     * Shows the page with the given content id in its arguments.
     */
    private fun showPageWithContentId(
        path: String,
        contentId: String,
        contentType: Pair<ResourceType, String>? = null,
        isStub: Boolean = false,
        block: Bundle.() -> Unit = {}
    ) {
        // The caller's block runs before the content id arguments, so if both write the same key
        // the content id and stub values are the ones kept.
        showPageInternal(path, Bundle(), contentType) {
            block()
            addContentIdGroupArgs(contentId, isStub)
        }
    }

    /**
     * Converts the Uri back to a string and goes through openUrl with its default useCustomTab
     * value, taken from the Router declaration.
     */
    private fun openWebLink(uri: Uri) {
        openUrl(uri.toString())
    }

    /**
     * UrlContentHelper decides how the URL is shown; useCustomTab is passed on unchanged.
     */
    override fun openUrl(url: String, useCustomTab: Boolean) {
        UrlContentHelper.showContentByUrl(activity, url, useCustomTab)
    }

    /**
     * Follows the same path as openUrl, with the same arguments.
     */
    override fun openLink(url: String, useCustomTab: Boolean) {
        UrlContentHelper.showContentByUrl(activity, url, useCustomTab)
    }

    /**
     * Opens an arbitrary route string as a page with empty arguments plus the transition bundle
     * and no analytics pair.
     */
    override fun openRoute(route: String) {
        showPageInternal(route)
    }

    /**
     * Leaves back handling to the activity, so fragments or callbacks registered there still take
     * part.
     */
    override fun goBack() {
        activity.onBackPressed()
    }

    override fun openMarketPage() {
        // The app's own package name selects its store listing in both the market URI and the web
        // fallback.
        val pname: String = activity.getPackageName()
        val uri: Uri = Uri.parse("market://details?id=$pname")
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK open it in a separate task.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY
                    or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The fallback intent carries none of the flags set above, and this second start is
            // not wrapped in its own try.
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$pname")
                )
            )
        }
    }

    /**
     * Opens the playable news page; analytics gets NEWS with the normalized key, while the bundle
     * gets the plain id.
     */
    override fun showNewsAndPlay(idAndSlug: ItemKey) {
        // isStub is set to false outright, so the news page never opens in stub mode.
        showPageWithContentId(
            path = AppConstants.NEWS_DETAILS_PLAYABLE,
            contentId = idAndSlug.id,
            contentType = ResourceType.NEWS to idAndSlug.normalizedKey,
            isStub = false,
        ) {
            addNewsGroupArgs(idAndSlug)
        }
    }

    override fun showPage(page: PageItem, extraPath: String?, showMenu: Boolean) {
        // The page's own path, resource type and resource id are used for both navigation and
        // analytics; extraPath and showMenu only shape the arguments.
        showPageInternal(page.path, Bundle(), page.resourceType to page.resourceId) {
            addPageGroupArgs(page, showMenu, extraPath)
        }
    }

    override fun showFaqAnswer(item: QuestionItem) {
        showPageInternal(AppConstants.ANSWER, Bundle(), null) {
            addFaqAnswerGroupArgs(item)
        }
    }

    override fun showUserPurchases() {
        showPageInternal(AppConstants.USER_PURCHASES)
    }

    override fun showChannelsSearch(query: String) {
        showPageInternal(AppConstants.SEARCH_CHANNELS_LIST, Bundle(), null) {
            addChannelsSearchGroupArgs(query)
        }
    }

    override fun showShortCollectionItem(item: ShortCollectionItem) {
        // Analytics records COLLECTION with the item's normalized key, and the item itself fills
        // the collection arguments.
        showPageInternal(
            path = AppConstants.COLLECTION_DETAILS,
            params = Bundle(),
            contentType = ResourceType.COLLECTION to item.normalizedKey,
        ) {
            addCollectionDetailsGroupArgs(item)
        }
    }

    override fun showRentsByContentType(content: ContentToPurchase, type: PaymentPlan.RentPlan.Type) {
        showPageInternal(AppConstants.RENT_DETAILS, Bundle(), null) {
            addByContentTypeGroupArgs(type, content)
        }
    }

    override fun showPlayOffline(identity: ContentIdentity) {
        // Unlike the other content pages, this analytics pair uses identity.id rather than a
        // normalized key, and AnalyticTypeMapper derives the resource type from the identity type.
        showPageInternal(
            path = AppConstants.OFFLINE_PLAYER,
            params = Bundle(),
            contentType = AnalyticTypeMapper.identityToResourceType(identity.type) to identity.id
        ) {
            addPlayOfflineGroupArgs(identity)
        }
    }

    override fun showCompetitionCalendar(info: CompetitionCalendarInfo) {
        showPageInternal(AppConstants.COMPETITION_EVENTS, Bundle(), null) {
            addCompetitionCalendarGroupArgs(info)
        }
    }

    override fun showPasswordResetPage(phoneOrEmail: String) {
        showPageInternal(AppConstants.RESET_PASSWORD, Bundle(), null) {
            addPasswordResetGroupArgs(phoneOrEmail)
        }
    }

    /**
     * from and to are nullable Long values that the helper receives as given; a null bound leaves
     * that side of the range open to the helper's handling.
     */
    override fun showSeriesSearch(query: String, from: Long?, to: Long?) {
        showPageInternal(AppConstants.SEARCH_SERIALS_LIST, Bundle(), null) {
            addSeriesSearchGroupArgs(query, from, to)
        }
    }

    override fun showMoviesSearch(query: String, from: Long?, to: Long?) {
        showPageInternal(AppConstants.SEARCH_MOVIES_LIST, Bundle(), null) {
            addMoviesSearchGroupArgs(query, from, to)
        }
    }

    override fun showAudioShowsSearch(query: String, from: Long?, to: Long?) {
        showPageInternal(AppConstants.SEARCH_AUDIOSHOWS_LIST, Bundle(), null) {
            addAudioShowsSearchGroupArgs(query, from, to)
        }
    }

    override fun showCurrentProfile() {
        showPageInternal(AppConstants.CURRENT_PROFILE)
    }

    override fun showSubscriptions() {
        showPageInternal(AppConstants.SUBSCRIPTIONS)
    }

    override fun showResumeMain() {
        // Calls PageRouter directly, so this page gets no transition bundle and no analytics pair.
        PageRouter.showPageInternal(AppConstants.RESUME_MAIN)
    }

    override fun showFavoriteChannels(profileId: String?) {
        showPageInternal(AppConstants.FAVORITE_CHANNELS, Bundle(), null) {
            addFavoriteChannelsGroupArgs(profileId)
        }
    }

    override fun showEventsSearch(query: String, from: Long?, to: Long?) {
        showPageInternal(AppConstants.SEARCH_ONLINE_EVENTS_LIST, Bundle(), null) {
            addEventSearchGroupArgs(query, from, to)
        }
    }

    override fun showWatchHistory(profileId: String?) {
        showPageInternal(AppConstants.CONTINUE_WATCHING, Bundle(), null) {
            addWatchHistoryGroupArgs(profileId)
        }
    }

    override fun showSignUpWeb() {
        showPageInternal(AppConstants.SIGN_UP_WEB)
    }

    override fun showDisableAds() {
        // Like showResumeMain, this bypasses showPageInternal and sends no transition bundle.
        PageRouter.showPageInternal(AppConstants.DISABLE_ADS)
    }

    override fun showFeedback() {
        PageRouter.showPageInternal(AppConstants.FEEDBACK)
    }

    override fun showPromoCode(code: String?) {
        showPageInternal(AppConstants.PROMO_CODE, Bundle(), null) {
            addPromoCodeGroupArgs(code)
        }
    }

    override fun showCompetitionMatches(competitionId: String) {
        // Needs only the competition id, and that id is placed through the shared content id
        // arguments with isStub left false.
        showPageWithContentId(
            path = AppConstants.COMPETITION_MATCHES,
            contentId = competitionId
        )
    }

    override fun doProductByContent(content: ContentToPurchase) {
        showPageInternal(AppConstants.PRODUCT_BY_CONTENT, Bundle(), null) {
            addProductsByContentGroupArgs(content)
        }
    }

    override fun showFeaturedProductDetails(item: FeaturedProductItem, payByAssets: Boolean) {
        showPageInternal(AppConstants.PRODUCT_DETAILS_INFO, Bundle(), null) {
            addFeaturedProductDetailsInfoGroupArgs(item, payByAssets)
        }
    }

    override fun showCompetitionEvents(competitionId: String) {
        showPageInternal(AppConstants.COMPETITION_EVENTS, Bundle(), null) {
            addCompetitionEventGroupArgs(competitionId)
        }
    }

    override fun showPaymentRedirect(payment: IndirectPaymentItem) {
        // requiresBrowser on the payment can still send the user to the browser instead of the
        // redirect page.
        showExternalPayment(payment, AppConstants.PAYMENT_REDIRECT)
    }

    override fun showSignUp(prefillLogin: String?) {
        showPageInternal(AppConstants.SIGN_UP, Bundle(), null) {
            addSignUpGroupArgs(prefillLogin)
        }
    }

    override fun showTrailer(trailer: TrailerItem) {
        showPageInternal(
            path = AppConstants.TRAILER,
            params = Bundle(),
            contentType = ResourceType.TRAILER to trailer.normalizedKey
        ) {
            addTrailerAndPlayGroupArgs(trailer)
        }
    }

    override fun showPaymentLink(payment: IndirectPaymentItem) {
        showExternalPayment(payment, AppConstants.PAYMENT_LINK)
    }

    override fun showContentByContentItem(item: ContentByProductSegment) {
        // The when covers the three segment types with no else branch, so a new type must get a
        // path here before this compiles.
        val path = when (item.type) {
            ContentByProductSegment.Type.CHANNELS -> AppConstants.PRODUCT_CHANNELS
            ContentByProductSegment.Type.MOVIES -> AppConstants.PRODUCT_MOVIES
            ContentByProductSegment.Type.SERIES -> AppConstants.PRODUCT_SERIES
        }
        showPageInternal(path, Bundle(), null) {
            addProductContentGroupArgs(item)
        }
    }

    override fun showPasswordResetEnterNew(phoneOrEmail: String, code: String?) {
        showPageInternal(AppConstants.RESET_PASSWORD_ENTER_NEW, Bundle(), null) {
            addResetPasswordGroupArgs(phoneOrEmail, code)
        }
    }

    override fun showPasswordResetConfirmByDial(phone: String) {
        showPageInternal(AppConstants.RESET_PASSWORD_CONFIRM_DIAL, Bundle(), null) {
            addDialResetPasswordGroupArgs(phone)
        }
    }

    override fun showHighlight(highlight: MatchHighlightItem) {
        // The highlight is passed as the prebuilt params bundle under "item", with no builder
        // block and no analytics pair.
        showPageInternal(AppConstants.HIGHLIGHT, toBundle("item" to highlight))
    }

    override fun showUserConfirmationCall(phone: String, password: String) {
        showPageInternal(AppConstants.CONFIRM_USER_CALL, Bundle(), null) {
            addUserConfirmationCallGroupArgs(phone, password)
        }
    }

    override fun showPasswordResetConfirmByCode(phoneOrEmail: String, type: UserAvailabilityItem.Type) {
        showPageInternal(AppConstants.RESET_PASSWORD_CONFIRM_CODE, Bundle(), null) {
            addCodeResetPasswordGroupArgs(phoneOrEmail, type)
        }
    }

    override fun showEventDetailsOrPlay(item: ProgramEventInfoItem, stub: Boolean) {
        // The current time comes from Ntp rather than the device clock, so a wrong phone clock
        // does not change which branch is taken.
        val now = Ntp.getInstance(activity.applicationContext).currentTime
        // withNow classifies the event against that time, and only the resulting type is kept.
        val status = item.withNow(Date(now)).type
        // Live and catch-up events go straight to the player with only the identity, relying on
        // the defaults Router declares for playItem's other parameters; any other status shows the
        // details page.
        if (status == EventType.CURRENT || status == EventType.CATCHUP) {
            playItem(item.contentIdentity)
        } else {
            // Analytics here uses EVENT with the raw item id, and stub is handed on to the details
            // arguments.
            showPageInternal(
                path = AppConstants.EVENT_DETAILS,
                params = Bundle(),
                contentType = ResourceType.EVENT to item.id
            ) {
                addEventDetailsGroupArgs(item, stub)
            }
        }
    }

    override fun showUserRecommendations(title: String?) {
        showPageInternal(AppConstants.USER_RECOMMENDATIONS, Bundle(), null) {
            addRecommendedForUserGroupArgs(title)
        }
    }

    override fun showSeriesDownloadMode(seriesId: String) {
        showPageInternal(AppConstants.DOWNLOAD_SERIES, Bundle(), null) {
            addSeriesDownloadModeGroupArgs(seriesId)
        }
    }

    override fun showProfileEditor(profile: ProfileItem) {
        showPageInternal(AppConstants.EDIT_PROFILE, Bundle(), null) {
            addProfileEditorGroupArgs(profile)
        }
    }

    override fun showDownloads() {
        showPageInternal(AppConstants.DOWNLOADS)
    }

    override fun showDownloadsSettings() {
        showPageInternal(AppConstants.DOWNLOADS_SETTINGS)
    }

    override fun showSearch(query: String?, from: Date?, to: Date?) {
        showPageInternal(AppConstants.SEARCH, Bundle(), null) {
            addSearchGroupArgs(query, from, to)
        }
    }

    override fun showProductDetailsInfo(productSlug: String, payByAssets: Boolean) {
        showPageInternal(AppConstants.PRODUCT_DETAILS_INFO, Bundle(), null) {
            addProductDetailsInfoGroupArgs(productSlug, payByAssets)
        }
    }

    override fun showPromoProducts(promo: PromoCodeItem) {
        showPageInternal(AppConstants.PROMO_PRODUCTS, Bundle(), null) {
            addPromoProductsGroupArgs(promo)
        }
    }

    override fun showFavoriteMovies(profileId: String?) {
        showPageInternal(AppConstants.FAVORITE_MOVIES, Bundle(), null) {
            addFavoriteMoviesGroupArgs(profileId)
        }
    }

    override fun showAudioshowDownloads(idAndSlug: ItemKey) {
        showPageInternal(
            path = AppConstants.DOWNLOADED_AUDIOSHOW,
            params = Bundle(),
            contentType = ResourceType.AUDIOSHOW to idAndSlug.normalizedKey,
        ) {
            addAudioshowDownloadsGroupArgs(idAndSlug)
        }
    }

    override fun showTournamentGroupTable(competitionId: String, stageId: String, group: String?) {
        showPageInternal(AppConstants.COMPETITION_TABLES, Bundle(), null) {
            addTournamentGroupTableGroupArgs(competitionId, stageId, group)
        }
    }

    override fun showChangePin() {
        // Goes directly to PageRouter with a single flag, so no transition bundle is added.
        PageRouter.showPageInternal(
            AppConstants.CHANGE_PIN,
            bundle = Bundle().apply {
                // Asks the change-PIN page to start from the password step.
                putBoolean("start_with_password", true)
            }
        )
    }

    override fun shareText(message: String) {
        // Builds a plain-text ACTION_SEND intent carrying the message as EXTRA_TEXT.
        Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)
        }.let {
            // The chooser title is read through the router's activity, but the chooser is started
            // from whatever ActivityHolder reports as current.
            val shareIntent = Intent.createChooser(it, activity.getString(ResourceIds.share))
            // With no current activity the safe call skips startActivity, and the share does
            // nothing.
            ActivityHolder.currentActivity()?.startActivity(shareIntent)
        }
    }

    override fun showUserConfirmationCode(
        phoneOrEmail: String,
        password: String,
        hasEmail: Boolean,
        hasPhone: Boolean,
        usernameType: UserAvailabilityItem.Type?
    ) {
        showPageInternal(AppConstants.CONFIRM_USER_CODE, Bundle(), null) {
            addUserConfirmationCodeGroupArgs(phoneOrEmail, password, hasEmail, hasPhone, usernameType)
        }
    }

    override fun showSeriesDownloads(seriesId: String) {
        showPageInternal(AppConstants.DOWNLOADED_EPISODES, Bundle(), null) {
            addSeriesDownloadsGroupArgs(seriesId)
        }
    }

    override fun showPayment(payment: IndirectPaymentItem) {
        showExternalPayment(payment)
    }

    override fun broadcastShowWelcome(authorizationKey: String?) {
        // Sent through the app-local broadcast manager, so only in-process receivers registered
        // for ACTION_SHOW_WELCOME see it; a null key is still put as the extra.
        TvLocalBroadcastManager.get().sendBroadcast(Intent(AppConstants.ACTION_SHOW_WELCOME).apply {
            putExtra("show_welcome_for", authorizationKey)
        })
    }

    override fun broadcastShowById(id: String) {
        // Listeners for ACTION_SHOW_BY_ID read the id from the "id" extra.
        TvLocalBroadcastManager.get().sendBroadcast(Intent(AppConstants.ACTION_SHOW_BY_ID).apply {
            putExtra("id", id)
        })
    }

    override fun showSignIn(providerId: String?, dialCodeAuth: Boolean) {
        showPageInternal(AppConstants.SIGN_IN, Bundle(), null) {
            addSignInGroupArgs(providerId, dialCodeAuth)
        }
    }

    override fun showContentDetails(
        identity: ContentIdentity,
        idAndSlug: ItemKey,
        titled: Titled?,
        relatedContext: RelatedContentContext,
        stub: Boolean
    ) {
        // The optional Titled carries the external deep link in subtitle and the market link in
        // title; with titled null both are null and the in-app page is chosen.
        val deeplink = titled?.subtitle
        val marketLink = titled?.title
        // Type and id are computed once and shared by the deep link analytics event and the
        // details page analytics pair.
        val resourceType = AnalyticTypeMapper.identityToResourceType(identity.type)
        val resourceId = idAndSlug.normalizedKey

        // A non-null deep link is tried first; only when openWithMarketFallback reports true does
        // the app leave through it, and a false result falls through to the in-app path.
        val detailsPath =
            if (deeplink != null && UrlContentHelper.openWithMarketFallback(
                    activity,
                    deeplink,
                    marketLink
                )
            ) {
                // The external deep link event is sent only after the link was actually opened.
                AnalyticsHelper.sendEvent(
                    AnalyticEventFactory.externalDeeplinkEvent(
                        resourceType,
                        resourceId,
                        deeplink
                    )
                )
                // A null path means no in-app page follows the external open.
                null
            } else {
                // Stub variants exist only for channels, series and movies. For example MOVIE with
                // useStubsForContent true gives MOVIE_DETAILS_STUB, and EPISODE always opens the
                // series page. Types not listed give null, so nothing is shown.
                when (identity.type) {
                    ContentIdentity.Type.CHANNEL -> if (useStubsForContent) AppConstants.CHANNEL_DETAILS_STUB else AppConstants.CHANNEL_DETAILS
                    ContentIdentity.Type.SERIES -> if (useStubsForContent) AppConstants.SERIAL_DETAILS_STUB else AppConstants.SERIAL_DETAILS
                    ContentIdentity.Type.EPISODE -> AppConstants.SERIAL_DETAILS
                    ContentIdentity.Type.MOVIE -> if (useStubsForContent) AppConstants.MOVIE_DETAILS_STUB else AppConstants.MOVIE_DETAILS
                    ContentIdentity.Type.AUDIOSHOW -> AppConstants.AUDIOSHOW_DETAILS
                    ContentIdentity.Type.EVENT -> AppConstants.EVENT_DETAILS
                    ContentIdentity.Type.MATCH -> AppConstants.MATCH_DETAILS
                    ContentIdentity.Type.NEWS -> AppConstants.NEWS_DETAILS
                    else -> null
                }
            }

        // The page is shown only when a path was chosen; stub here is the caller's flag and is
        // independent of useStubsForContent.
        detailsPath?.let {
            showPageWithContentId(
                path = it,
                contentId = idAndSlug.id,
                contentType = resourceType to resourceId,
                isStub = stub,
            ) {
                // The related-content context and identity are added before the content id
                // arguments in the bundle.
                addContentDetailsGroupArgs(relatedContext, identity)
            }
        }
    }

    override fun playItem(
        identity: ContentIdentity,
        isAlreadyPlayed: Boolean,
        relatedContext: RelatedContentContext,
        idAndSlug: ItemKey
    ) {
        // Every playable type opens the same main player, and the analytics type is derived from
        // the identity type with the normalized key as id.
        showPageInternal(
            path = AppConstants.MAIN_PLAYER,
            params = Bundle(),
            contentType = AnalyticTypeMapper.identityToResourceType(identity.type) to idAndSlug.normalizedKey
        ) {
            // isAlreadyPlayed and the related context go into the player arguments together with
            // the identity.
            addContentAndPlayGroupsArgs(identity, relatedContext, isAlreadyPlayed)
        }
    }

    override fun openSocialSignIn(type: SocialType) {
        // The social type is the only argument; PageRouter is used directly, so there is no
        // transition bundle.
        PageRouter.showPageInternal(AppConstants.SOCIAL_SIGN_IN, bundle = toBundle("type" to type))
    }

    override fun showArchive() {
        PageRouter.showPageInternal(AppConstants.ARCHIVE)
    }

    override fun purchaseOptions(series: ContentToPurchase, seasons: List<ContentToPurchase.Season>) {
        showPageInternal(AppConstants.SEASONS_PURCHASES, Bundle(), null) {
            addPurchaseOptionsBySeasonsGroupArgs(series, seasons)
        }
    }

    override fun openBanner(item: ShortBannerItem) {
        // A null or empty deep link makes the call do nothing, not even send the banner analytics
        // event.
        item.deeplink?.takeIf { it.isNotEmpty() }?.let { link ->
            AnalyticsHelper.sendEvent(AnalyticEventFactory.bannerEvent(item.id, item.pageId, isAd = false))
            val uri = Uri.parse(link)
            // http and https links open as web content; any other scheme is treated as an app deep
            // link.
            if (uri.scheme in ALLOWED_WEB_SCHEMES)
                openWebLink(uri)
            else {
                // The deep link event is recorded with the "banner" source before Deeplink handles
                // the uri.
                AnalyticsTracker.sendDeepLinkEvent("Deeplink", "banner", uri)
                handleDeeplink(uri)
            }
        }
    }

    override fun showSeriesDetails(idAndSlug: ItemKey, stub: Boolean) {
        // The stub path follows useStubsForContent, while the stub argument only goes into the
        // bundle; the two are set separately.
        showPageInternal(
            path = if (useStubsForContent) AppConstants.SERIAL_DETAILS_STUB else AppConstants.SERIAL_DETAILS,
            params = Bundle(),
            contentType = ResourceType.SERIES to idAndSlug.normalizedKey
        ) {
            addSeriesDetailsGroupArgs(idAndSlug, stub)
        }
    }

    override fun showProductPurchaseFlow(productSlug: String, payNow: PromoCodeItem?, payByAssets: Boolean) {
        showPageInternal(AppConstants.PRODUCT_PURCHASE_FLOW, Bundle(), null) {
            addProductPurchaseFlowGroupArgs(productSlug, payByAssets, payNow)
        }
    }

    override fun showProductDescription(info: ProductInfo) {
        showPageInternal(AppConstants.PRODUCT_DESCRIPTION, Bundle(), null) {
            addProductDescriptionGroupArgs(info)
        }
    }

    override fun showAbout() {
        PageRouter.showPageInternal(AppConstants.ABOUT)
    }

    override fun showPaymentInfo(payment: IndirectPaymentItem) {
        showExternalPayment(payment, AppConstants.PAYMENT_INFO)
    }

    override fun showProfileCreation(authorizationKey: String?) {
        showPageInternal(AppConstants.NEW_PROFILE, Bundle(), null) {
            addProfileCreationGroupArgs(authorizationKey)
        }
    }

    override fun showCreatePin(skipPinExist: Boolean) {
        showPageInternal(AppConstants.CREATE_PIN, Bundle(), null) {
            addCreatePinGroupArgs()
        }
    }

    override fun showUserNotConfirmed(
        phoneOrEmail: String,
        password: String,
        usernameType: UserAvailabilityItem.Type
    ) {
        showPageInternal(AppConstants.SIGN_IN_USER_NOT_CONFIRMED, Bundle(), null) {
            addUserNotConfirmedGroupArgs(phoneOrEmail, password, usernameType)
        }
    }

    override fun showCollectionById(withIdAndSlug: ItemKey) {
        // Unlike showShortCollectionItem, only the id reaches the page, through the content id
        // arguments, with the normalized key kept for analytics.
        showPageWithContentId(
            path = AppConstants.COLLECTION_DETAILS,
            contentId = withIdAndSlug.id,
            contentType = ResourceType.COLLECTION to withIdAndSlug.normalizedKey
        )
    }

    override fun showRentDetails(content: ContentToPurchase, plan: PaymentPlan.RentPlan) {
        showPageInternal(AppConstants.RENT_DETAILS, Bundle(), null) {
            addRentDetailsGroupArgs(content, plan)
        }
    }

    override fun showSingleTableStage(competitionId: String, stageId: String) {
        showPageInternal(AppConstants.SINGLE_STAGE_TABLE, Bundle(), null) {
            addSingleTableStageGroupArgs(competitionId, stageId)
        }
    }

    /**
     * Opens the payment page at [alternativePath], or the payment url in a browser
     * when there is no such page or the payment has to be done outside the app.
     */
    private fun showExternalPayment(payment: IndirectPaymentItem, alternativePath: String? = null) {
        // A page is used only when a path was given and the payment does not require a browser.
        // For example, showPaymentLink with requiresBrowser false opens PAYMENT_LINK, while
        // showPayment passes null and always goes to the browser.
        val path = alternativePath
            ?.takeUnless { payment.requiresBrowser }
            ?: run {
                // The message lambda is evaluated only when opening fails; the toast text includes
                // the web url string resource.
                tryOpenUrl(payment.url) {
                    activity.getString(
                        ResourceIds.payment_message_external_browser,
                        activity.getString(ResourceIds.web_url)
                    )
                }
                // Since run is inline, this return leaves showExternalPayment itself, so no
                // payment page is shown after the browser attempt.
                return
            }

        // Passing no contentType means payment pages are shown without an analytics resource pair.
        showPageInternal(path, Bundle()) {
            addExternalPaymentGroupArgs(payment)
        }
    }

    private fun tryOpenUrl(url: String, defaultFailMessage: () -> String): Boolean {
        // UrlContentHelper.openUrl reports whether the URL could be opened, and that result drives
        // the toast.
        val success = UrlContentHelper.openUrl(activity, url)
        // A failure only shows a long toast; nothing else is retried.
        if (!success) Toast.makeText(
            activity,
            defaultFailMessage(),
            Toast.LENGTH_LONG
        ).show()
        // The result is returned, though showExternalPayment does not read it.
        return success
    }

    private fun handleDeeplink(uri: Uri) {
        // This router is passed in so that Deeplink can navigate with the same activity, stub flag
        // and transition bundle.
        Deeplink.handleUri(uri, this)
    }

    companion object {
        /**
         * The banner scheme check compares against these exact lowercase strings.
         */
        private val ALLOWED_WEB_SCHEMES = listOf("http", "https")
    }
}
