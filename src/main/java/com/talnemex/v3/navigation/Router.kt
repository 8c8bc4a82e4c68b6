/*
 * Declares each navigation action that screens call: opening URLs and routes, going back, sharing,
 * and showing content, search, sport, account, profile, download and purchase pages. Many
 * parameters have defaults, so a caller passes only what differs. The arguments of each page are
 * packed by the Bundle helpers in RouterGroupArgs under the keys that page reads.
 */
package com.talnemex.v3.navigation

import com.talnemex.difflist.ItemKey
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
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
 * Opens the app's pages and external targets; [RouterImpl] is the implementation.
 */
interface Router {
    /**
     * useCustomTab defaults to true for both openUrl and openLink, so pass false explicitly to
     * avoid a custom tab.
     */
    fun openUrl(url: String, useCustomTab: Boolean = true)
    fun openLink(url: String, useCustomTab: Boolean = true)
    fun openMarketPage()
    fun openBanner(item: ShortBannerItem)
    fun openSocialSignIn(type: SocialType)
    fun openRoute(route: String)
    fun goBack()
    fun shareText(message: String)
    /**
     * authorizationKey is optional, like the one of showProfileCreation.
     */
    fun broadcastShowWelcome(authorizationKey: String? = null)
    fun broadcastShowById(id: String)

    fun showResumeMain()
    fun showPage(page: PageItem, extraPath: String? = null, showMenu: Boolean = true)
    fun showAbout()
    fun showArchive()
    fun showFeedback()
    fun showDisableAds()
    fun showFaqAnswer(item: QuestionItem)

    /**
     * Pass idAndSlug when a slug is known; otherwise it is derived from identity.id.
     * relatedContext defaults to Empty and stub to false.
     */
    fun showContentDetails(
        identity: ContentIdentity,
        idAndSlug: ItemKey = ItemKey.fromId(identity.id),
        titled: Titled? = null,
        relatedContext: RelatedContentContext = RelatedContentContext.Empty,
        stub: Boolean = false
    )
    /**
     * The Bundle helper stores !isAlreadyPlayed as force_start, so the default false asks the page
     * to start playback.
     */
    fun playItem(
        identity: ContentIdentity,
        isAlreadyPlayed: Boolean = false,
        relatedContext: RelatedContentContext = RelatedContentContext.Empty,
        idAndSlug: ItemKey = ItemKey.fromId(identity.id)
    )
    fun showSeriesDetails(idAndSlug: ItemKey, stub: Boolean = false)
    fun showEventDetailsOrPlay(item: ProgramEventInfoItem, stub: Boolean = false)
    fun showNewsAndPlay(idAndSlug: ItemKey)
    fun showTrailer(trailer: TrailerItem)
    fun showHighlight(highlight: MatchHighlightItem)
    fun showPlayOffline(identity: ContentIdentity)
    fun showShortCollectionItem(item: ShortCollectionItem)
    fun showCollectionById(withIdAndSlug: ItemKey)

    /**
     * showSearch takes Date bounds while the typed searches take epoch milliseconds. Both end up
     * as start_date and end_date longs, and a null bound is left out of the Bundle.
     */
    fun showSearch(query: String?, from: Date? = null, to: Date? = null)
    fun showChannelsSearch(query: String)
    fun showMoviesSearch(query: String, from: Long? = null, to: Long? = null)
    fun showSeriesSearch(query: String, from: Long? = null, to: Long? = null)
    fun showEventsSearch(query: String, from: Long? = null, to: Long? = null)
    fun showAudioShowsSearch(query: String, from: Long? = null, to: Long? = null)

    /**
     * profileId defaults to null and is put into the Bundle even when null.
     */
    fun showFavoriteChannels(profileId: String? = null)
    fun showFavoriteMovies(profileId: String? = null)
    fun showWatchHistory(profileId: String? = null)
    fun showUserRecommendations(title: String? = null)

    fun showCompetitionCalendar(info: CompetitionCalendarInfo)
    fun showCompetitionEvents(competitionId: String)
    fun showCompetitionMatches(competitionId: String)
    /**
     * group is optional and stored under group_id; showSingleTableStage takes no group.
     */
    fun showTournamentGroupTable(competitionId: String, stageId: String, group: String? = null)
    fun showSingleTableStage(competitionId: String, stageId: String)

    /**
     * Both arguments go into the Bundle, as provider_id and dial_code_auth.
     */
    fun showSignIn(providerId: String? = null, dialCodeAuth: Boolean = false)
    fun showSignUp(prefillLogin: String? = null)
    fun showSignUpWeb()
    /**
     * usernameType is required here but optional for showUserConfirmationCode, whose helper stores
     * a null type as it is.
     */
    fun showUserNotConfirmed(phoneOrEmail: String, password: String, usernameType: UserAvailabilityItem.Type)
    fun showUserConfirmationCall(phone: String, password: String)
    fun showUserConfirmationCode(
        phoneOrEmail: String,
        password: String,
        hasEmail: Boolean,
        hasPhone: Boolean,
        usernameType: UserAvailabilityItem.Type? = null
    )
    fun showPasswordResetPage(phoneOrEmail: String)
    fun showPasswordResetConfirmByCode(phoneOrEmail: String, type: UserAvailabilityItem.Type)
    fun showPasswordResetConfirmByDial(phone: String)
    /**
     * code defaults to null and is stored as null in that case.
     */
    fun showPasswordResetEnterNew(phoneOrEmail: String, code: String? = null)

    fun showCurrentProfile()
    fun showProfileEditor(profile: ProfileItem)
    fun showProfileCreation(authorizationKey: String? = null)
    fun showChangePin()
    fun showCreatePin(skipPinExist: Boolean = false)

    fun showDownloads()
    fun showDownloadsSettings()
    fun showSeriesDownloads(seriesId: String)
    fun showSeriesDownloadMode(seriesId: String)
    fun showAudioshowDownloads(idAndSlug: ItemKey)

    fun showSubscriptions()
    fun showUserPurchases()
    fun showPromoCode(code: String? = null)
    fun showPromoProducts(promo: PromoCodeItem)
    /**
     * payByAssets defaults to false in all three product entries and reaches the page as
     * pay_by_assets.
     */
    fun showProductDetailsInfo(productSlug: String, payByAssets: Boolean = false)
    /**
     * payNow is stored under promo_description, the same key showPromoProducts uses for its promo.
     */
    fun showProductPurchaseFlow(productSlug: String, payNow: PromoCodeItem? = null, payByAssets: Boolean = false)
    fun showFeaturedProductDetails(item: FeaturedProductItem, payByAssets: Boolean = false)
    fun showProductDescription(info: ProductInfo)
    fun showContentByContentItem(item: ContentByProductSegment)
    fun doProductByContent(content: ContentToPurchase)
    /**
     * The seasons are wrapped in a ListWrapper before they go into the Bundle.
     */
    fun purchaseOptions(series: ContentToPurchase, seasons: List<ContentToPurchase.Season>)
    fun showRentsByContentType(content: ContentToPurchase, type: PaymentPlan.RentPlan.Type)
    /**
     * The rent type entry stores the type by its enum name, while this one stores the whole plan.
     */
    fun showRentDetails(content: ContentToPurchase, plan: PaymentPlan.RentPlan)
    /**
     * The four payment entries take the same IndirectPaymentItem. Its helper stores the item whole
     * under payment, and the transient paymentInfo is lost whenever that Bundle is serialized.
     */
    fun showPayment(payment: IndirectPaymentItem)
    fun showPaymentInfo(payment: IndirectPaymentItem)
    fun showPaymentLink(payment: IndirectPaymentItem)
    fun showPaymentRedirect(payment: IndirectPaymentItem)
}
