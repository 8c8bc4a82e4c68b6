package com.talnemex.v3.dto.configs

import java.io.Serializable

/**
 * The generic client config (/v1/client_configs/generic). Its keys are read under their JSON
 * names; every one is optional and ConfigItem.fromDtos falls back per key.
 */
data class ConfigDto(
    val ads_disable_product_id: String? = null,
    val ads_path: String? = null,
    val feedback_url_template: String? = null,
    val player_filters_url: String? = null,
    val eula_path: String? = null,
    val privacy_path: String? = null,
    val fixline_path: String? = null,
    val why_reg_url: String? = null,
    val main_site_url: String? = null,
    val talnemex_russia_market_link: String? = null,
    val talnemex_market_link: String? = null,
    val apk_download_url_template: String? = null,
    val web_auth_link: String? = null,
    val ntp_server: String? = null,
    val cast_allowed_drms: List<String>? = null,
    val allowed_drms: List<String>? = null,
    val ad_view_preparing_timeout_ms: String? = null,
    val ad_vast_resolving_timeout_ms: String? = null,
    val ad_content_local_cdn: String? = null,
    val show_registration_email: Boolean? = null,
    val subscription_hide_price_value: Boolean? = null,
    val ad_player_url: String? = null,
    val npaw_account_code: String? = null,
    val tracking_urls: List<TrackingUrl>? = null,
    val oauth_providers: List<String>? = null,
    val network_test_url_2m: String? = null,
    val epg_page_days_backward: String? = null,
    val epg_page_days_forward: String? = null,
    val vote_config: Map<String, String>? = null,
    val registration: Confirmation? = null,
    val reset: Confirmation? = null,
    val purchases_enabled: Boolean? = null,
    val iptv_auth_url: String? = null,
    val international_version_link: String? = null
) : Serializable {

    /** An ad tracking URL. */
    data class TrackingUrl(val url: String = "") : Serializable

    /** How a phone number is confirmed: "sms", "call" or "none"; for "call", the number to dial. */
    data class Confirmation(
        val confirmation: String = "sms",
        val confirmation_phone_number: String = ""
    ) : Serializable
}
