/*
 * Bundle extension functions, one per page group, each writing the page's arguments under fixed
 * string keys. A key renamed here no longer matches what the opened page reads. Keys are shared
 * across groups: item carries the main Serializable object, id a plain id or slug, and stub a
 * flag. All the search helpers go through addSearchPeriodArgs. Nullable strings are put as null
 * rather than skipped, while null search bounds are omitted.
 */
package com.talnemex.v3.navigation

import android.os.Bundle
import com.talnemex.difflist.ItemKey
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedContentContext
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.QuestionItem
import com.talnemex.v3.items.ShortCollectionItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.items.payments.IndirectPaymentItem
import java.util.Date

/*
 * The page arguments RouterImpl puts into a Bundle, under the keys the opened pages read.
 */

internal fun Bundle.addContentIdGroupArgs(contentId: String, isStub: Boolean) {
    putString("id", contentId)
    putBoolean("stub", isStub)
}

internal fun Bundle.addNewsGroupArgs(idAndSlug: ItemKey) {
    // Wraps the id in a news ContentIdentity; the slug of idAndSlug is not passed.
    putSerializable("item", ContentIdentity.news(idAndSlug.id))
}

internal fun Bundle.addPageGroupArgs(page: PageItem, showMenu: Boolean, extraPath: String?) {
    // A null extraPath is stored as a null string next to the menu flag.
    putSerializable("item", page)
    putBoolean("show_menu", showMenu)
    putString("extra_path", extraPath)
}

internal fun Bundle.addFaqAnswerGroupArgs(item: QuestionItem) {
    putSerializable("item", item)
}

internal fun Bundle.addChannelsSearchGroupArgs(query: String) {
    putString("query", query)
}

/**
 * query may be null and is stored as null. from and to are written only when non-null, so the page
 * finds the keys missing rather than set to zero.
 */
private fun Bundle.addSearchPeriodArgs(query: String?, from: Long?, to: Long?) {
    putString("query", query)
    from?.let { putLong("start_date", it) }
    to?.let { putLong("end_date", it) }
}

/**
 * The four typed searches call the same helper and write identical keys; only the function names
 * differ.
 */
internal fun Bundle.addSeriesSearchGroupArgs(query: String, from: Long?, to: Long?) = addSearchPeriodArgs(query, from, to)

internal fun Bundle.addMoviesSearchGroupArgs(query: String, from: Long?, to: Long?) = addSearchPeriodArgs(query, from, to)

internal fun Bundle.addAudioShowsSearchGroupArgs(query: String, from: Long?, to: Long?) = addSearchPeriodArgs(query, from, to)

internal fun Bundle.addEventSearchGroupArgs(query: String, from: Long?, to: Long?) = addSearchPeriodArgs(query, from, to)

/**
 * Date bounds become epoch milliseconds through Date.time, so every search page reads the same
 * long keys.
 */
internal fun Bundle.addSearchGroupArgs(query: String?, from: Date?, to: Date?) = addSearchPeriodArgs(query, from?.time, to?.time)

internal fun Bundle.addCollectionDetailsGroupArgs(item: ShortCollectionItem) {
    putSerializable("item", item)
}

internal fun Bundle.addByContentTypeGroupArgs(type: PaymentPlan.RentPlan.Type, content: ContentToPurchase) {
    putSerializable("item", content)
    // The rent type is stored as its enum name string, so renaming an enum constant changes the
    // stored value the page has to map back.
    putString("type", type.name)
}

internal fun Bundle.addRentDetailsGroupArgs(content: ContentToPurchase, plan: PaymentPlan.RentPlan) {
    putSerializable("item", content)
    putSerializable("plan", plan)
}

internal fun Bundle.addPlayOfflineGroupArgs(identity: ContentIdentity) {
    // Only the id of the identity is passed; none of its other fields are.
    putString("id", identity.id)
}

internal fun Bundle.addCompetitionCalendarGroupArgs(info: CompetitionCalendarInfo) {
    putSerializable("item", info)
}

internal fun Bundle.addCompetitionEventGroupArgs(competitionId: String) {
    putString("id", competitionId)
}

internal fun Bundle.addTournamentGroupTableGroupArgs(competitionId: String, stageId: String, group: String?) {
    // Uses competition_id and stage_id instead of the plain id key; group_id may be null.
    putString("competition_id", competitionId)
    putString("stage_id", stageId)
    putString("group_id", group)
}

internal fun Bundle.addSingleTableStageGroupArgs(competitionId: String, stageId: String) {
    putString("competition_id", competitionId)
    putString("stage_id", stageId)
}

internal fun Bundle.addFavoriteChannelsGroupArgs(profileId: String?) {
    putString("profile_id", profileId)
}

internal fun Bundle.addFavoriteMoviesGroupArgs(profileId: String?) {
    putString("profile_id", profileId)
}

internal fun Bundle.addWatchHistoryGroupArgs(profileId: String?) {
    putString("profile_id", profileId)
}

internal fun Bundle.addRecommendedForUserGroupArgs(title: String?) {
    putString("title", title)
}

internal fun Bundle.addPromoCodeGroupArgs(code: String?) {
    putString("code", code)
}

internal fun Bundle.addPromoProductsGroupArgs(promo: PromoCodeItem) {
    // The promo goes under promo_description, the same key addProductPurchaseFlowGroupArgs uses
    // for payNow.
    putSerializable("promo_description", promo)
}

internal fun Bundle.addProductsByContentGroupArgs(content: ContentToPurchase) {
    putSerializable("item", content)
}

internal fun Bundle.addPurchaseOptionsBySeasonsGroupArgs(series: ContentToPurchase, seasons: List<ContentToPurchase.Season>) {
    putSerializable("item", series)
    // List is not declared Serializable, so the seasons are wrapped in ListWrapper before
    // putSerializable.
    putSerializable("seasons", ListWrapper(seasons))
}

internal fun Bundle.addFeaturedProductDetailsInfoGroupArgs(item: FeaturedProductItem, payByAssets: Boolean) {
    // The featured product's id goes under id, the key the slug-based product helpers use, and the
    // whole item is stored as well.
    putString("id", item.id)
    putSerializable("featured_product", item)
    putBoolean("pay_by_assets", payByAssets)
}

internal fun Bundle.addProductDetailsInfoGroupArgs(productSlug: String, payByAssets: Boolean) {
    putString("id", productSlug)
    putBoolean("pay_by_assets", payByAssets)
}

internal fun Bundle.addProductPurchaseFlowGroupArgs(productSlug: String, payByAssets: Boolean, payNow: PromoCodeItem?) {
    putString("id", productSlug)
    putBoolean("pay_by_assets", payByAssets)
    // payNow may be null; putSerializable then stores null under promo_description.
    putSerializable("promo_description", payNow)
}

internal fun Bundle.addProductDescriptionGroupArgs(info: ProductInfo) {
    putSerializable("item", info)
}

internal fun Bundle.addProductContentGroupArgs(item: ContentByProductSegment) {
    putSerializable("item", item)
}

internal fun Bundle.addExternalPaymentGroupArgs(payment: IndirectPaymentItem) {
    // Stores the whole payment item; its @Transient paymentInfo does not survive if the Bundle is
    // serialized.
    putSerializable("payment", payment)
}

internal fun Bundle.addTrailerAndPlayGroupArgs(trailer: TrailerItem) {
    putSerializable("item", trailer)
}

internal fun Bundle.addEventDetailsGroupArgs(item: ProgramEventInfoItem, stub: Boolean) {
    // Stores both the event's content identity and the event's own id, plus the stub flag.
    putSerializable("item", item.contentIdentity)
    putString("id", item.id)
    putBoolean("stub", stub)
}

internal fun Bundle.addSeriesDetailsGroupArgs(idAndSlug: ItemKey, stub: Boolean) {
    // Builds a series ContentIdentity from the id and also stores the raw id; the slug is not
    // kept.
    putSerializable("item", ContentIdentity.series(idAndSlug.id))
    putString("id", idAndSlug.id)
    putBoolean("stub", stub)
}

internal fun Bundle.addContentDetailsGroupArgs(relatedContext: RelatedContentContext, identity: ContentIdentity) {
    putSerializable("item", identity)
    putSerializable("related_content_context", relatedContext)
}

internal fun Bundle.addContentAndPlayGroupsArgs(
    identity: ContentIdentity,
    relatedContext: RelatedContentContext,
    isAlreadyPlayed: Boolean
) {
    putSerializable("item", identity)
    putSerializable("related_content_context", relatedContext)
    // Inverted flag: when isAlreadyPlayed is true, force_start is false, and content not yet
    // played is started by force.
    putBoolean("force_start", !isAlreadyPlayed)
}

internal fun Bundle.addSeriesDownloadModeGroupArgs(seriesId: String) {
    putString("id", seriesId)
}

internal fun Bundle.addSeriesDownloadsGroupArgs(seriesId: String) {
    putString("id", seriesId)
}

internal fun Bundle.addAudioshowDownloadsGroupArgs(idAndSlug: ItemKey) {
    putString("id", idAndSlug.id)
}

internal fun Bundle.addProfileEditorGroupArgs(profile: ProfileItem) {
    putSerializable("item", profile)
}

internal fun Bundle.addProfileCreationGroupArgs(authorizationKey: String?) {
    // A null authorizationKey is stored as null.
    putString("authorization_key", authorizationKey)
}

internal fun Bundle.addCreatePinGroupArgs() {
    // Always puts false under enable_parental_control; no caller value reaches this helper.
    putBoolean("enable_parental_control", false)
}

internal fun Bundle.addSignInGroupArgs(providerId: String?, dialCodeAuth: Boolean) {
    putString("provider_id", providerId)
    putBoolean("dial_code_auth", dialCodeAuth)
}

internal fun Bundle.addSignUpGroupArgs(prefillLogin: String?) {
    // The prefilled login goes under phone_or_email, the key the confirmation and reset helpers
    // also use.
    putString("phone_or_email", prefillLogin)
}

internal fun Bundle.addUserNotConfirmedGroupArgs(
    phoneOrEmail: String,
    password: String,
    usernameType: UserAvailabilityItem.Type
) {
    putString("phone_or_email", phoneOrEmail)
    putString("password", password)
    // The enum is stored as a Serializable under username_type, unlike the rent type, which is
    // stored by name.
    putSerializable("username_type", usernameType)
}

internal fun Bundle.addUserConfirmationCallGroupArgs(phone: String, password: String) {
    putString("phone", phone)
    putString("password", password)
}

internal fun Bundle.addUserConfirmationCodeGroupArgs(
    phoneOrEmail: String,
    password: String,
    hasEmail: Boolean,
    hasPhone: Boolean,
    usernameType: UserAvailabilityItem.Type?
) {
    putString("phone_or_email", phoneOrEmail)
    putString("password", password)
    putBoolean("has_email", hasEmail)
    putBoolean("has_phone", hasPhone)
    // A null usernameType is stored as null under the same key.
    putSerializable("username_type", usernameType)
}

internal fun Bundle.addPasswordResetGroupArgs(phoneOrEmail: String) {
    putString("phone_or_email", phoneOrEmail)
}

internal fun Bundle.addCodeResetPasswordGroupArgs(phoneOrEmail: String, type: UserAvailabilityItem.Type) {
    putString("phone_or_email", phoneOrEmail)
    putSerializable("username_type", type)
}

internal fun Bundle.addDialResetPasswordGroupArgs(phone: String) {
    putString("phone", phone)
}

internal fun Bundle.addResetPasswordGroupArgs(phoneOrEmail: String, code: String?) {
    putString("phone", phoneOrEmail)
    // code may be null and is then stored as null.
    putString("code", code)
}
