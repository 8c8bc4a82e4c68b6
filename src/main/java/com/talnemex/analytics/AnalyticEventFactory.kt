/*
 * Builds the analytics events: each function pairs a fixed category and event name with a
 * parameter map and wraps them in an AnalyticEvent. Every parameter map comes from buildParams,
 * which accepts nullable pairs, so a function can leave a field out by passing null, as the
 * download, purchase and registration events do. Some events turn flags into fixed strings, such
 * as banner_type, search_type, vote_type and the rent or forever purchase_type, while others keep
 * them as Boolean values, such as success and promo. The object holds no state, so its functions
 * can be called in any order.
 */
package com.talnemex.analytics

import java.io.Serializable
import java.util.Locale

object AnalyticEventFactory {

/**
 * Copies the given pairs into a new map sized to the argument count, skipping null entries. A key
 * given twice keeps the later value. With no arguments it returns an empty map, which the
 * parameterless events rely on.
 */
fun buildParams(vararg pairs: Pair<String, Serializable>?): HashMap<String, Serializable> {
    val map = HashMap<String, Serializable>(pairs.size)
    pairs.forEach {
        if (it != null) map[it.first] = it.second
    }
    return map
}

/**
 * Carries only the category and name; the parameter map is empty.
 */
fun accountConfirmationEvent(): AnalyticEvent {
    return AnalyticEvent(Category.AUTH, "account_confirmation", buildParams())
}

fun adCloseEvent(): AnalyticEvent {
    return AnalyticEvent(Category.ADVERTISEMENT, "ad_close", buildParams())
}

fun adOpenEvent(): AnalyticEvent {
    return AnalyticEvent(Category.ADVERTISEMENT, "ad_open", buildParams())
}

/**
 * The isAd flag becomes the string "ad" or "internal" rather than a Boolean parameter.
 */
fun bannerEvent(id: String, pageName: String, isAd: Boolean): AnalyticEvent {
    return AnalyticEvent(
            Category.NAVIGATION, "banner",
            buildParams(
                    "banner_id" to id,
                    "banner_page_name" to pageName,
                    "banner_type" to if (isAd) "ad" else "internal"
            )
    )
}

fun bookmarkEvent(type: ResourceType, slug: String): AnalyticEvent {
    return AnalyticEvent(
            Category.CONTENT, "bookmark",
            buildParams(
                    "favorite_resource_type" to type.value,
                    "favorite_resource_slug" to slug
            )
    )
}

/**
 * The episode tag is added only when seasonEpisode is non-null. Locale.US keeps ASCII digits
 * whatever the device locale is. Season 1, episode 5 gives "S01E05", and episode 123 gives
 * "S01E123" because %02d only pads and never truncates.
 */
fun downloadEvent(
        type: ResourceType,
        name: String,
        seasonEpisode: Pair<Int, Int>? = null
): AnalyticEvent {
    return AnalyticEvent(
            Category.CONTENT, "download",
            buildParams(
                    "download_resource_type" to type.value,
                    "download_resource_name" to name,
                    seasonEpisode?.let { (season, episode) ->
                        "download_episode_tag" to String.format(
                                Locale.US,
                                "S%02dE%02d",
                                season,
                                episode
                        )
                    }
            )
    )
}

fun externalDeeplinkEvent(
        type: ResourceType,
        id: String,
        deeplink: String
): AnalyticEvent {
    return AnalyticEvent(
            Category.NAVIGATION, "external_deeplink",
            buildParams(
                    "content_type" to type.value,
                    "content_id" to id,
                    "content_deeplink" to deeplink
            )
    )
}

fun forgotPasswordEvent(): AnalyticEvent {
    return AnalyticEvent(Category.AUTH, "forgot_passwd", buildParams())
}

/**
 * Unlike the banner and vote flags, success is stored as a Boolean value, not a string.
 */
fun loginEvent(type: AuthType, success: Boolean): AnalyticEvent {
    return AnalyticEvent(
            Category.AUTH, "login",
            buildParams(
                    "auth_type" to type.value,
                    "success" to success
            )
    )
}

fun notificationEvent(id: String): AnalyticEvent {
    return AnalyticEvent(
            Category.NAVIGATION, "notification",
            buildParams("notification_resource_id" to id)
    )
}

fun pageEvent(type: ResourceType, idOrSlug: String): AnalyticEvent {
    return AnalyticEvent(
            Category.NAVIGATION, "page",
            buildParams(
                    "page_type" to type.value,
                    "page_name" to idOrSlug
            )
    )
}

fun playEvent(type: ResourceType, slug: String): AnalyticEvent {
    return AnalyticEvent(
            Category.CONTENT, "play",
            buildParams(
                    "play_resource_type" to type.value,
                    "play_resource_slug" to slug
            )
    )
}

/**
 * The "promo" key holds the promo code string here, while subscriptionEvent stores a Boolean under
 * the same key.
 */
fun promocodeEvent(promo: String): AnalyticEvent {
    return AnalyticEvent(
            Category.PAYMENT, "promocode",
            buildParams("promo" to promo)
    )
}

/**
 * isRent becomes "rent" or "forever". A null resolution leaves purchase_resolution out of the map
 * entirely, so the map then has four keys instead of five.
 */
fun purchaseEvent(
        method: PaymentMethodType,
        id: String,
        isRent: Boolean,
        resolution: PurchaseResolution?,
        phase: String
): AnalyticEvent {
    return AnalyticEvent(
            Category.PAYMENT, "purchase",
            buildParams(
                    "purchase_type" to if (isRent) "rent" else "forever",
                    "purchase_payment_method" to method.value,
                    "purchase_resource_id" to id,
                    resolution?.let { "purchase_resolution" to it.value },
                    "purchase_phase" to phase
            )
    )
}

fun purchaseFromContentEvent(type: ResourceType, name: String): AnalyticEvent {
    return AnalyticEvent(
            Category.PAYMENT, "purchase_from_content",
            buildParams(
                    "purchase_type" to type.value,
                    "purchase_resource_name" to name
            )
    )
}

/**
 * With a null type the event is sent with an empty parameter map.
 */
fun registrationEvent(type: AuthType?): AnalyticEvent {
    return AnalyticEvent(
            Category.AUTH, "registration",
            buildParams(
                    type?.let { "reg_type" to type.value }
            )
    )
}

/** A reminder set on a program event of the channel [channelId]. */
fun reminderEvent(channelId: String): AnalyticEvent {
    return AnalyticEvent(Category.CONTENT, "reminder", buildParams("reminder_channel_id" to channelId))
}

fun searchEvent(query: String, isVoice: Boolean): AnalyticEvent {
    return AnalyticEvent(
            Category.NAVIGATION, "search",
            buildParams(
                    "search_text" to query,
                    "search_type" to if (isVoice) "voice" else "text"
            )
    )
}

/**
 * The parameters come out in insertion order here, but HashMap does not keep that order.
 */
fun subscriptionEvent(
        name: String,
        method: PaymentMethodType,
        plan: String,
        isPromo: Boolean,
        phase: String
): AnalyticEvent {
    return AnalyticEvent(
            Category.PAYMENT, "subscription",
            buildParams(
                    "subscription_name" to name,
                    "subscription_payment_method" to method.value,
                    "subscription_plan" to plan,
                    "subscription_phase" to phase,
                    "promo" to isPromo
            )
    )
}

fun subscriptionFromContentEvent(type: ResourceType, name: String): AnalyticEvent {
    return AnalyticEvent(
            Category.PAYMENT, "subscription_from_content",
            buildParams(
                    "subscription_type" to type.value,
                    "subscription_resource_name" to name
            )
    )
}

fun voteEvent(type: ResourceType, slug: String, isLike: Boolean): AnalyticEvent {
    return AnalyticEvent(
            Category.CONTENT, "vote",
            buildParams(
                    "vote_resource_type" to type.value,
                    "vote_resource_slug" to slug,
                    "vote_type" to if (isLike) "like" else "dislike"
            )
    )
}
}
