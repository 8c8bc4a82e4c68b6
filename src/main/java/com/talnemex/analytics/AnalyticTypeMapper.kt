/*
 * Converts the app's model types into the analytics enums used by the event factory. Extension
 * functions and properties handle authentication, social login, payment methods and content types,
 * and AnalyticTypeMapper exposes some of them as plain calls. Most mappings are direct one-to-one
 * matches. The username login case is the exception: it falls back to the availability type and
 * then to checks on the login's format. Payment methods are the only conversion that can yield
 * null, when the type string is not recognised.
 */
package com.talnemex.analytics

import androidx.core.util.PatternsCompat
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.SocialType
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/**
 * Phone, email and no-auth map directly. For username logins a known availability type wins, and
 * only otherwise is the login string inspected.
 */
fun AuthConfigItem.AuthType.toAuthType(
    userAvailabilityType: UserAvailabilityItem.Type?,
    login: String?
): AuthType =
    when (this) {
        AuthConfigItem.AuthType.PHONE -> AuthType.MSISDN
        AuthConfigItem.AuthType.EMAIL -> AuthType.EMAIL
        AuthConfigItem.AuthType.NONE -> AuthType.INTERNAL
        AuthConfigItem.AuthType.USERNAME -> when (userAvailabilityType) {
            UserAvailabilityItem.Type.MSISDN -> AuthType.MSISDN
            UserAvailabilityItem.Type.EMAIL -> AuthType.EMAIL
            // Unknown availability: guess the login kind from its format
            else -> if (login.isNullOrBlank()) {
                AuthType.INTERNAL
            } else if (PatternsCompat.EMAIL_ADDRESS.matcher(login).matches()) {
                AuthType.EMAIL
            } else if (Regex("[0-9\\s+\\-]+").matches(login)) {
                val filtered = login.replace(Regex("""[^0-9]"""), "")
                // Only the digits are counted: "+12 345" leaves "12345", five digits, so it is
                // MSISDN, while "12 34" leaves four digits and becomes INTERNAL.
                if (filtered.length >= 5) {
                    AuthType.MSISDN
                } else {
                    AuthType.INTERNAL
                }
            } else {
                AuthType.INTERNAL
            }
        }
    }

/**
 * Any social type other than VK and Facebook collapses into the generic SOCIAL value.
 */
val SocialType.socialToAuthType: AuthType
    get() = when (this) {
        SocialType.VK -> AuthType.VK
        SocialType.FACEBOOK -> AuthType.FACEBOOK
        else -> AuthType.SOCIAL
    }

/**
 * Two type strings both map to NEW_CARD. Any other string gives null, so callers must handle a
 * missing payment method.
 */
val PaymentMethodItem.paymentMethod: PaymentMethodType?
    get() = when (type) {
        "mellat_new_card", "new_card" -> PaymentMethodType.NEW_CARD
        "existing_card" -> PaymentMethodType.EXISTING_CARD
        "operator" -> PaymentMethodType.OPERATOR_PAYMENT
        "android_in_app" -> PaymentMethodType.ANDROID_IN_APP
        "promo_code" -> PaymentMethodType.PROMO_CODE
        else -> null
    }

/**
 * Episodes fold into SERIES and audio show parts into AUDIOSHOW. With no else branch, every Type
 * value must be listed here.
 */
fun ContentIdentity.Type.identityToResourceType(): ResourceType = when (this) {
    ContentIdentity.Type.CHANNEL -> ResourceType.CHANNEL
    ContentIdentity.Type.EPISODE,
    ContentIdentity.Type.SERIES -> ResourceType.SERIES
    ContentIdentity.Type.MOVIE -> ResourceType.MOVIE
    ContentIdentity.Type.EVENT -> ResourceType.EVENT
    ContentIdentity.Type.MATCH -> ResourceType.MATCH
    ContentIdentity.Type.HIGHLIGHT -> ResourceType.HIGHLIGHT
    ContentIdentity.Type.AUDIOSHOW_PART,
    ContentIdentity.Type.AUDIOSHOW -> ResourceType.AUDIOSHOW
    ContentIdentity.Type.RADIO_STATION -> ResourceType.RADIO
    ContentIdentity.Type.NEWS -> ResourceType.NEWS
    ContentIdentity.Type.TRAILER -> ResourceType.TRAILER
}

fun ContentType.contentToResourceType(): ResourceType = when (this) {
    ContentType.CHANNELS -> ResourceType.CHANNEL
    ContentType.MOVIES -> ResourceType.MOVIE
    ContentType.SERIES -> ResourceType.SERIES
    ContentType.AUDIOSHOWS -> ResourceType.AUDIOSHOW
    ContentType.RADIO_STATIONS -> ResourceType.RADIO
    ContentType.PROGRAM_EVENTS -> ResourceType.EVENT
    ContentType.NEWS -> ResourceType.NEWS
}

/**
 * Plain wrappers around the extensions above; identityToResourceType and mapContentType return the
 * same result for the same input.
 */
object AnalyticTypeMapper {
    fun identityToResourceType(type: ContentIdentity.Type): ResourceType = type.identityToResourceType()
    fun mapContentType(type: ContentIdentity.Type): ResourceType = type.identityToResourceType()
    fun toPaymentMethodType(method: PaymentMethodItem): PaymentMethodType? = method.paymentMethod
}
