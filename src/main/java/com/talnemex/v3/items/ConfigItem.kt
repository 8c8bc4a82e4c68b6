/*
 * Holds the app's remote configuration as one immutable value. It is built by fromDtos, which
 * takes each setting from the server DTOs when present and otherwise from Android string or
 * integer resources or a fixed literal. DEFAULT is the same builder run with no DTOs, so it
 * reflects only the local fallbacks. The DRM helpers walk a preference list in order and take the
 * first entry the content offers, falling back to "spbtvcas". equals, hashCode and toString are
 * written by hand over every constructor field, so all three must be kept in step when a field is
 * added or removed.
 */
package com.talnemex.v3.items

import android.content.res.Resources
import android.net.Uri
import com.talnemex.app.TvApplication
import com.talnemex.libmediaplayercommon.base.player.utils.AnalyticsClientConfig
import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils
import com.talnemex.v3.dto.configs.ConfigDto
import com.talnemex.v3.dto.configs.ServerGeneratedConfigDto
import com.talnemex.smartphone.IntegerIds as IntegerResourceIds
import com.talnemex.smartphone.ResourceIds
import app.android.keyed.Keyed
import java.io.Serializable

/**
 * A plain value type with no mutable state. Private constructor fields are reachable only through
 * the helpers below, yet they still take part in equals, hashCode and toString.
 */
class ConfigItem(
    val adsDisableProductId: String,
    val adsPath: String,
    val feedbackUrlTemplate: String,
    val playerFiltersUrl: String,
    val eulaPath: String,
    val privacyPath: String,
    val fixlinePath: String,
    val whyRegUrl: String,
    val mainSiteUrl: String,
    val talnemexRussiaMarketLink: String,
    val talnemexMarketLink: String,
    val apkDownloadUrlTemplate: String,
    val webAuthUrl: String,
    val ntpServer: String,
    private val castAllowedDrms: List<String>,
    private val allowedDrms: List<String>,
    val adViewPreparingTimeout: Long?,
    val adVastResolvingTimeout: Long?,
    val adContentLocalCdn: String?,
    private val isRegistrationEmailRequired: Boolean,
    val isNeedHideAllPrices: Boolean,
    val adPlayerUrl: String?,
    val trackingUrls: List<String>?,
    val oauthProviders: List<SocialType>,
    private val networkTestUrl2M: String?,
    val epgPageDaysBackward: Int,
    val epgPageDaysForward: Int,
    val voteOfferConfig: VoteOfferParams,
    val registrationConfirmation: PhoneConfirmation,
    private val resetConfirmation: PhoneConfirmation,
    val analyticsClientConfig: AnalyticsClientConfig,
    val isPurchasesEnabled: Boolean,
    val iptvAuthUrl: String?,
    val defaultContentStorageTime: Int,
    val isCancelConflictingPlans: Boolean,
    val internationalVersionLink: String
) : Serializable {

    val mainSiteOrigin: String
        get() = Uri.parse(mainSiteUrl).let { "${it.scheme}://${it.authority}" }

    // Widevine is dropped from the allowed list when the device does not support it.
    private val filteredAllowedDrms: List<String>
        get() = if (SurfaceUtils.isWidevineSupported()) {
            allowedDrms
        } else {
            // The device check runs again on every access because this is a getter, not a stored
            // value. filter keeps the original order, so the preference ranking of the remaining
            // entries is preserved.
            allowedDrms.filter { it != "widevine" }
        }

    /**
     * Picks the DRM to use by walking the device-filtered allowed list in config order and
     * returning the first entry that the content also lists. The content's own order plays no
     * part: with allowed ["widevine","verimatrix"] and available ["verimatrix","widevine"], the
     * result is "widevine" on a Widevine-capable device and "verimatrix" otherwise. Null input,
     * empty input and no overlap all return "spbtvcas", even when the content does not list it.
     */
    fun findAllowedDrm(availableDrms: List<String>?): String {
        return if (availableDrms.isNullOrEmpty()) {
            "spbtvcas"
        } else {
            filteredAllowedDrms.find { availableDrms.contains(it) } ?: "spbtvcas"
        }
    }

    /**
     * Same first-match walk as findAllowedDrm, but over castAllowedDrms as given, with no device
     * Widevine check. With the default cast list, available ["spbtvcas","widevine"] yields
     * "widevine".
     */
    fun findCastDrm(availableDrms: List<String>?): String {
        return if (availableDrms.isNullOrEmpty()) {
            "spbtvcas"
        } else {
            castAllowedDrms.find { availableDrms.contains(it) } ?: "spbtvcas"
        }
    }

    /**
     * Compares every constructor field, the private ones included. List fields compare element by
     * element in order, so the same DRMs in a different order make two configs unequal. The
     * derived getters are not compared because they follow from fields that are.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigItem) return false
        if (adsDisableProductId != other.adsDisableProductId) return false
        if (adsPath != other.adsPath) return false
        if (feedbackUrlTemplate != other.feedbackUrlTemplate) return false
        if (playerFiltersUrl != other.playerFiltersUrl) return false
        if (eulaPath != other.eulaPath) return false
        if (privacyPath != other.privacyPath) return false
        if (fixlinePath != other.fixlinePath) return false
        if (whyRegUrl != other.whyRegUrl) return false
        if (mainSiteUrl != other.mainSiteUrl) return false
        if (talnemexRussiaMarketLink != other.talnemexRussiaMarketLink) return false
        if (talnemexMarketLink != other.talnemexMarketLink) return false
        if (apkDownloadUrlTemplate != other.apkDownloadUrlTemplate) return false
        if (webAuthUrl != other.webAuthUrl) return false
        if (ntpServer != other.ntpServer) return false
        if (castAllowedDrms != other.castAllowedDrms) return false
        if (allowedDrms != other.allowedDrms) return false
        if (adViewPreparingTimeout != other.adViewPreparingTimeout) return false
        if (adVastResolvingTimeout != other.adVastResolvingTimeout) return false
        if (adContentLocalCdn != other.adContentLocalCdn) return false
        if (isRegistrationEmailRequired != other.isRegistrationEmailRequired) return false
        if (isNeedHideAllPrices != other.isNeedHideAllPrices) return false
        if (adPlayerUrl != other.adPlayerUrl) return false
        if (trackingUrls != other.trackingUrls) return false
        if (oauthProviders != other.oauthProviders) return false
        if (networkTestUrl2M != other.networkTestUrl2M) return false
        if (epgPageDaysBackward != other.epgPageDaysBackward) return false
        if (epgPageDaysForward != other.epgPageDaysForward) return false
        if (voteOfferConfig != other.voteOfferConfig) return false
        if (registrationConfirmation != other.registrationConfirmation) return false
        if (resetConfirmation != other.resetConfirmation) return false
        if (analyticsClientConfig != other.analyticsClientConfig) return false
        if (isPurchasesEnabled != other.isPurchasesEnabled) return false
        if (iptvAuthUrl != other.iptvAuthUrl) return false
        if (defaultContentStorageTime != other.defaultContentStorageTime) return false
        if (isCancelConflictingPlans != other.isCancelConflictingPlans) return false
        if (internationalVersionLink != other.internationalVersionLink) return false

        return true
    }

    /**
     * Folds each field into the result with the usual multiply-by-31 step, in the same order
     * equals checks them. Null nullable fields and false booleans add 0, true adds 1, and Int
     * fields are added directly. Any field added to equals must also be added here, or equal
     * configs could hash differently.
     */
    override fun hashCode(): Int {
        var result = adsDisableProductId.hashCode()
        result = 31 * result + adsPath.hashCode()
        result = 31 * result + feedbackUrlTemplate.hashCode()
        result = 31 * result + playerFiltersUrl.hashCode()
        result = 31 * result + eulaPath.hashCode()
        result = 31 * result + privacyPath.hashCode()
        result = 31 * result + fixlinePath.hashCode()
        result = 31 * result + whyRegUrl.hashCode()
        result = 31 * result + mainSiteUrl.hashCode()
        result = 31 * result + talnemexRussiaMarketLink.hashCode()
        result = 31 * result + talnemexMarketLink.hashCode()
        result = 31 * result + apkDownloadUrlTemplate.hashCode()
        result = 31 * result + webAuthUrl.hashCode()
        result = 31 * result + ntpServer.hashCode()
        result = 31 * result + castAllowedDrms.hashCode()
        result = 31 * result + allowedDrms.hashCode()
        result = 31 * result + (adViewPreparingTimeout?.hashCode() ?: 0)
        result = 31 * result + (adVastResolvingTimeout?.hashCode() ?: 0)
        result = 31 * result + (adContentLocalCdn?.hashCode() ?: 0)
        result = 31 * result + (if (isRegistrationEmailRequired) 1 else 0)
        result = 31 * result + (if (isNeedHideAllPrices) 1 else 0)
        result = 31 * result + (adPlayerUrl?.hashCode() ?: 0)
        result = 31 * result + (trackingUrls?.hashCode() ?: 0)
        result = 31 * result + oauthProviders.hashCode()
        result = 31 * result + (networkTestUrl2M?.hashCode() ?: 0)
        result = 31 * result + epgPageDaysBackward
        result = 31 * result + epgPageDaysForward
        result = 31 * result + voteOfferConfig.hashCode()
        result = 31 * result + registrationConfirmation.hashCode()
        result = 31 * result + resetConfirmation.hashCode()
        result = 31 * result + analyticsClientConfig.hashCode()
        result = 31 * result + (if (isPurchasesEnabled) 1 else 0)
        result = 31 * result + (iptvAuthUrl?.hashCode() ?: 0)
        result = 31 * result + defaultContentStorageTime
        result = 31 * result + (if (isCancelConflictingPlans) 1 else 0)
        result = 31 * result + internationalVersionLink.hashCode()
        return result
    }

    /**
     * Prints every field, private ones included. Some labels differ from the property names
     * (fixline_path, needHideAllPrices, purchasesEnabled, cancelConflictingPlans), which matters
     * when searching logs for a setting.
     */
    override fun toString(): String {
        return "ConfigItem(adsDisableProductId=$adsDisableProductId, adsPath=$adsPath, feedbackUrlTemplate=$feedbackUrlTemplate, playerFiltersUrl=$playerFiltersUrl, eulaPath=$eulaPath, privacyPath=$privacyPath, fixline_path=$fixlinePath, whyRegUrl=$whyRegUrl, mainSiteUrl=$mainSiteUrl, talnemexRussiaMarketLink=$talnemexRussiaMarketLink, talnemexMarketLink=$talnemexMarketLink, apkDownloadUrlTemplate=$apkDownloadUrlTemplate, webAuthUrl=$webAuthUrl, ntpServer=$ntpServer, castAllowedDrms=$castAllowedDrms, allowedDrms=$allowedDrms, adViewPreparingTimeout=$adViewPreparingTimeout, adVastResolvingTimeout=$adVastResolvingTimeout, adContentLocalCdn=$adContentLocalCdn, isRegistrationEmailRequired=$isRegistrationEmailRequired, needHideAllPrices=$isNeedHideAllPrices, adPlayerUrl=$adPlayerUrl, trackingUrls=$trackingUrls, oauthProviders=$oauthProviders, networkTestUrl2M=$networkTestUrl2M, epgPageDaysBackward=$epgPageDaysBackward, epgPageDaysForward=$epgPageDaysForward, voteOfferConfig=$voteOfferConfig, registrationConfirmation=$registrationConfirmation, resetConfirmation=$resetConfirmation, analyticsClientConfig=$analyticsClientConfig, purchasesEnabled=$isPurchasesEnabled, iptvAuthUrl=$iptvAuthUrl, defaultContentStorageTime=$defaultContentStorageTime, cancelConflictingPlans=$isCancelConflictingPlans, internationalVersionLink=$internationalVersionLink)"
    }

    /**
     * Each constant exposes its wire string through Keyed's key. Nothing in this file reads the
     * enum.
     */
    enum class AuthType(override val key: String) : Keyed {
        PHONE("phone"),
        EMAIL("email"),
        PHONE_OR_EMAIL("phone_or_email");
    }

    /**
     * Wraps a confirmation mode string with an optional phone number that defaults to empty. The
     * three flags compare the exact, case-sensitive string, so any other value, such as "SMS" or
     * "", leaves all three false.
     */
    class PhoneConfirmation(
        private val confirmation: String,
        val confirmationPhoneNumber: String = ""
    ): Serializable {
        val isCall get() = confirmation == "call"

        val isSms get() = confirmation == "sms"

        val isNone get() = confirmation == "none"

        /**
         * Value equality over both fields, matching hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PhoneConfirmation) return false

            if (confirmation != other.confirmation) return false
            if (confirmationPhoneNumber != other.confirmationPhoneNumber) return false

            return true
        }

        override fun hashCode(): Int {
            var result = confirmation.hashCode()
            result = 31 * result + confirmationPhoneNumber.hashCode()
            return result
        }

        override fun toString(): String {
            return "PhoneConfirmation(confirmation=$confirmation, confirmationPhoneNumber=$confirmationPhoneNumber)"
        }
    }

    /**
     * The companion's static state is set up together with the class itself.
     */
    companion object {

        /**
         * Built once, when ConfigItem is first loaded, by reading application resources. That
         * requires TvApplication.instance to be usable at that moment. Since both DTOs are null,
         * every value here comes from resources or the literal fallbacks in fromDtos.
         */
        @JvmField
        val DEFAULT = fromDtos(null, null, TvApplication.instance.resources)

        /**
         * Builds each setting with the DTO value first and a fallback second. configDto feeds
         * every field except defaultContentStorageTime and isCancelConflictingPlans.
         * serverGeneratedConfigDto feeds only isCancelConflictingPlans. Either DTO may be null,
         * and a null DTO behaves the same as one with every field absent.
         */
        fun fromDtos(
            configDto: ConfigDto?,
            serverGeneratedConfigDto: ServerGeneratedConfigDto?,
            resources: Resources
        ): ConfigItem {
            val adsDisableProductId =
                configDto?.ads_disable_product_id ?: resources.getString(ResourceIds.ads_disable_product_id)
            // Unlike its neighbours, adsPath falls back to an empty string rather than a resource.
            val adsPath = configDto?.ads_path ?: ""
            val feedbackUrlTemplate =
                configDto?.feedback_url_template ?: resources.getString(ResourceIds.feedback_url_template)
            val playerFiltersUrl =
                configDto?.player_filters_url ?: resources.getString(ResourceIds.player_filters_url)
            val eulaPath = configDto?.eula_path ?: resources.getString(ResourceIds.license_terms)
            val privacyPath = configDto?.privacy_path ?: resources.getString(ResourceIds.license_privacy)
            val fixLinePath = configDto?.fixline_path ?: resources.getString(ResourceIds.fixline_registration_link)
            val whyRegUrl = configDto?.why_reg_url ?: resources.getString(ResourceIds.why_reg_url)
            val mainSiteUrl = configDto?.main_site_url ?: resources.getString(ResourceIds.web_url)
            // Both market links share the same google_play_link fallback, so without a config they
            // are equal.
            val talnemexRussiaApkLink =
                configDto?.talnemex_russia_market_link ?: resources.getString(ResourceIds.google_play_link)
            val talnemexMarketLink =
                configDto?.talnemex_market_link ?: resources.getString(ResourceIds.google_play_link)
            val apkDownloadUrlTemplate = configDto?.apk_download_url_template
                ?: resources.getString(ResourceIds.apk_download_url_template)
            val webAuthUrl = configDto?.web_auth_link ?: resources.getString(ResourceIds.web_auth_url)
            val ntpServer = configDto?.ntp_server ?: resources.getString(ResourceIds.default_ntp_server)
            // Order sets priority for findCastDrm: with no config, Widevine is tried before
            // spbtvcas.
            val castAllowedDrms = configDto?.cast_allowed_drms ?: listOf(
                "widevine",
                "spbtvcas"
            )
            // Default priority for findAllowedDrm; "spbtvcas" is not in this list and is reached
            // only through the helper's fallback.
            val allowedDrms = configDto?.allowed_drms
                ?: listOf("widevine", "verimatrix")
            // Both timeouts arrive as strings. "1500" becomes 1500L, while a missing or
            // non-numeric value such as "1.5s" becomes null, with no resource fallback.
            val adViewPreparingTimeout =
                configDto?.ad_view_preparing_timeout_ms?.toLongOrNull()
            val adVastResolvingTimeout =
                configDto?.ad_vast_resolving_timeout_ms?.toLongOrNull()
            val adContentLocalCdn = configDto?.ad_content_local_cdn
            // Both flags default to false when the config or field is absent.
            val isRegistrationEmailRequired = configDto?.show_registration_email ?: false
            val isNeedHideAllPrices = configDto?.subscription_hide_price_value ?: false
            val adPlayerUrl = configDto?.ad_player_url
            // An AnalyticsClientConfig is always created, with a null account code when the config
            // lacks one.
            val analyticsClientConfig =
                AnalyticsClientConfig(configDto?.npaw_account_code)
            // trackingUrls stays null when the config or its list is missing. oauthProviders
            // becomes an empty list instead. Provider values for which SocialType.fromValue gives
            // null are dropped.
            val trackingUrls = configDto?.tracking_urls?.map { it.url }
            val oauthProviders = configDto?.oauth_providers
                ?.mapNotNull { SocialType.fromValue(it) } ?: emptyList()
            // The field's type is nullable, but this builder never stores null in it, only the
            // config value or "".
            val networkTestUrl2M = configDto?.network_test_url_2m ?: ""
            // The day counts arrive as strings. "7" becomes 7, while a missing or non-numeric
            // value such as "seven" takes the integer resource instead.
            val epgPageDaysBackward = configDto?.epg_page_days_backward?.toIntOrNull()
                ?: resources.getInteger(IntegerResourceIds.epg_page_days_backward)
            val epgPageDaysForward = configDto?.epg_page_days_forward?.toIntOrNull()
                ?: resources.getInteger(IntegerResourceIds.epg_page_days_forward)
            // Passes the possibly-null vote config and the resources to VoteOfferParams'
            // indexed-access operator.
            val voteOfferConfig = VoteOfferParams[configDto?.vote_config, resources]
            // When a registration block exists, both its mode and its phone number are used.
            // Otherwise the mode is "sms" with an empty number.
            val registrationConfirmation = configDto?.registration
                ?.let { PhoneConfirmation(it.confirmation, it.confirmation_phone_number) }
                ?: PhoneConfirmation("sms")

            // Reset confirmation falls back in three steps: the reset block, then the registration
            // block, then "sms". A config whose registration mode is "call" and which has no reset
            // block therefore makes reset "call" as well.
            val resetConfirmation = configDto?.reset
                ?.let {
                    PhoneConfirmation(
                        confirmation = it.confirmation,
                        confirmationPhoneNumber = it.confirmation_phone_number
                    )
                }
                ?: configDto?.registration
                    ?.let {
                        PhoneConfirmation(
                            confirmation = it.confirmation,
                            confirmationPhoneNumber = it.confirmation_phone_number
                        )
                    }
                ?: PhoneConfirmation("sms")
            val isPurchasesEnabled = configDto?.purchases_enabled ?: false
            val iptvAuthUrl = configDto?.iptv_auth_url
            // Always read from resources; no config field can override it.
            val defaultContentStorageTime = resources.getInteger(IntegerResourceIds.default_content_storage_time)
            // The only flag here that defaults to true when the server-generated config or its
            // field is absent.
            val isCancelConflictingPlans =
                serverGeneratedConfigDto?.cancelConflictingPlans ?: true
            // internationalVersionLink is resolved inline and falls back to an empty string.
            return ConfigItem(
                adsDisableProductId = adsDisableProductId,
                adsPath = adsPath,
                feedbackUrlTemplate = feedbackUrlTemplate,
                playerFiltersUrl = playerFiltersUrl,
                eulaPath = eulaPath,
                privacyPath = privacyPath,
                fixlinePath = fixLinePath,
                whyRegUrl = whyRegUrl,
                mainSiteUrl = mainSiteUrl,
                talnemexRussiaMarketLink = talnemexRussiaApkLink,
                talnemexMarketLink = talnemexMarketLink,
                apkDownloadUrlTemplate = apkDownloadUrlTemplate,
                webAuthUrl = webAuthUrl,
                ntpServer = ntpServer,
                castAllowedDrms = castAllowedDrms,
                allowedDrms = allowedDrms,
                adViewPreparingTimeout = adViewPreparingTimeout,
                adVastResolvingTimeout = adVastResolvingTimeout,
                adContentLocalCdn = adContentLocalCdn,
                isRegistrationEmailRequired = isRegistrationEmailRequired,
                isNeedHideAllPrices = isNeedHideAllPrices,
                adPlayerUrl = adPlayerUrl,
                trackingUrls = trackingUrls,
                oauthProviders = oauthProviders,
                networkTestUrl2M = networkTestUrl2M,
                epgPageDaysBackward = epgPageDaysBackward,
                epgPageDaysForward = epgPageDaysForward,
                voteOfferConfig = voteOfferConfig,
                registrationConfirmation = registrationConfirmation,
                resetConfirmation = resetConfirmation,
                analyticsClientConfig = analyticsClientConfig,
                isPurchasesEnabled = isPurchasesEnabled,
                iptvAuthUrl = iptvAuthUrl,
                defaultContentStorageTime = defaultContentStorageTime,
                isCancelConflictingPlans = isCancelConflictingPlans,
                internationalVersionLink = configDto?.international_version_link ?: ""
            )
        }
    }
}
