/*
 * Defines the string keys that name the app's pages and page actions, each made by putting "page_"
 * in front of a short name through pageKey. Many later fields are aliases that copy an earlier
 * field's value instead of calling pageKey again. Several names therefore hold one and the same
 * string, and code comparing keys cannot tell those names apart. Because every value comes from a
 * method call, none of these fields is a compile-time constant. They are set once, in declaration
 * order, when the class initializes, and they cannot be used as switch case labels.
 */
package com.talnemex.app;

public class AppConstants {

    /**
     * Builds a key by plain concatenation with no checks: pageKey("tv") yields "page_tv", an empty
     * name yields "page_", and a null name yields "page_null", because Java string concatenation
     * renders null that way. Being protected and static in a non-final class, it can be called
     * from this package and from subclasses.
     */
    protected static String pageKey(final String pageName) {
        return "page_" + pageName;
    }

    /*
    pages:
     */
    public static final String CHANNEL_DETAILS = pageKey("channel_details");
    /**
     * Keys built from different names cannot collide, since the shared "page_" prefix is followed
     * by the name unchanged. Two calls with the same name would give equal strings that equals()
     * cannot separate.
     */
    public static final String MOVIE_DETAILS = pageKey("movie_details");
    public static final String SERIAL_DETAILS = pageKey("serial_details");
    public static final String EVENT_DETAILS = pageKey("event_details");
    public static final String MATCH_DETAILS = pageKey("match_details");
    public static final String FILE_PLAYER = pageKey("file_player");
    public static final String MAIN_PLAYER = pageKey("main_player");
    public static final String ABOUT = pageKey("about");
    public static final String TV = pageKey("tv");
    public static final String RADIO = pageKey("radio");
    public static final String MOVIES = pageKey("movies");
    public static final String SERIALS = pageKey("serials");
    public static final String FEEDBACK = pageKey("feedback");
    public static final String LANGUAGE = pageKey("language");
    public static final String FAQ = pageKey("faq");
    public static final String FAQ_SECTIONS = pageKey("faq_sections");
    public static final String QUESTIONS = pageKey("questions");
    public static final String ANSWER = pageKey("answer");
    public static final String GEO_RESTRICTION = pageKey("geo_restriction");
    public static final String SEARCH = pageKey("search");
    public static final String SEARCH_CHANNELS_LIST = pageKey("search_channels_list");
    public static final String SEARCH_MOVIES_LIST = pageKey("search_movies_list");
    public static final String SEARCH_SERIALS_LIST = pageKey("search_serials_list");
    public static final String SEARCH_ONLINE_EVENTS_LIST = pageKey("search_online_events_list");
    public static final String CHANNELS_BY_PRODUCT = pageKey("channels_by_product");
    public static final String SERIALS_BY_PRODUCT = pageKey("serials_by_product");
    public static final String SETUP = pageKey("setup");
    public static final String APPLICATIONS = pageKey("applications");
    public static final String MULTIMEDIA = pageKey("multimedia");
    public static final String ARCHIVE = pageKey("archive");
    public static final String FTU = pageKey("ftu");
    public static final String RCU_HELP = pageKey("rcu_help");
    public static final String DVB_SCAN = pageKey("dvb_scan");
    public static final String UPDATES = pageKey("updates");
    /**
     * Marked deprecated, so the compiler warns at each use outside this class; the value is still
     * built like any other key, "page_web_view".
     */
    @Deprecated
    public static final String WEB_VIEW = pageKey("web_view");
    public static final String NEWS = pageKey("news");
    public static final String NEWS_PLAYABLE = pageKey("news_playable");
    public static final String EPG = pageKey("epg");
    public static final String SIGN_IN = pageKey("sign_in");
    public static final String PHONE_SIGN_IN = pageKey("phone_sign_in");
    public static final String VK_SIGN_IN = pageKey("vk_sign_in");
    public static final String SIGN_UP = pageKey("sign_up");
    public static final String SIGN_UP_WEB = pageKey("sign_up_web");
    public static final String SIGN_IN_USER_NOT_CONFIRMED = pageKey("sign_in_user_not_confirmed");
    public static final String RESET_PASSWORD = pageKey("reset_password");
    public static final String RESET_PASSWORD_CONFIRM_DIAL = pageKey("reset_password_confirm_dial");
    public static final String RESET_PASSWORD_CONFIRM_CODE = pageKey("reset_password_confirm_code");
    public static final String RESET_PASSWORD_ENTER_NEW = pageKey("reset_password_enter_new");
    public static final String CONFIRM_USER = pageKey("confirm_user");
    public static final String CONFIRM_USER_CALL = pageKey("confirm_user_call");
    public static final String SETTINGS = pageKey("settings");
    public static final String SMART_DEVICES = pageKey("smart_devices");
    public static final String SMART_HOME = pageKey("smart_home");
    public static final String SCENARIOS = pageKey("scenarios");
    public static final String SCENARIO_CASES = pageKey("scenario_cases");
    public static final String SCENARIO_CASE_DETAILS = pageKey("scenario_case_details");
    public static final String ASSOCIATED_SCENARIOS = pageKey("associated_scenarios");
    public static final String IOT_THING = pageKey("iot_thing");
    public static final String IOT_WIDGET_DETAILS = pageKey("iot_widget_details");
    public static final String IOT_WEBRTC_CAMERA = pageKey("iot_webrtc_camera");
    public static final String IOT_THING_SETUP = pageKey("iot_thing_setup");
    public static final String DISCOVERED_DEVICES = pageKey("discovered_devices");
    public static final String USER_PROFILES = pageKey("user_profiles");
    public static final String HOME = pageKey("home");
    public static final String RESUME_MAIN = pageKey("resume_main");
    public static final String RESUME_PLAYBACK = pageKey("resume_playback");
    public static final String NEW_FEATURES = pageKey("new_features");
    public static final String PAYMENT_NEW_CARD = pageKey("payment_new_card");
    public static final String PAYMENT_BY_CASH = pageKey("payment_by_cash");
    public static final String EXTERNAL_PAYMENT = pageKey("external_payment");
    public static final String NO_INTERNET_STUB = pageKey("no_internet_stub");
    public static final String CHANNEL_DETAILS_STUB = pageKey("channel_details_stub");
    public static final String MOVIE_DETAILS_STUB = pageKey("movie_details_stub");
    public static final String SERIAL_DETAILS_STUB = pageKey("serial_details_stub");
    public static final String TRAILER = pageKey("trailer");
    public static final String HIGHLIGHT = pageKey("highlight");
    public static final String MOVIES_BY_PRODUCT = pageKey("movies_by_product");
    public static final String BLOCKS_PAGE = pageKey("blocks_page");
    public static final String SINGLE_COLLECTION = pageKey("single_collection");
    public static final String NAVIGATION_PAGE = pageKey("navigation_page");
    public static final String COLLECTION_DETAILS = pageKey("collection_details");
    public static final String ARCHIVE_CHANNEL = pageKey("archive_channel");
    public static final String CHANGE_PASSWORD = pageKey("change_password");
    public static final String ARE_YOU_ADULT = pageKey("are_you_adult");
    public static final String CONTINUE_WATCHING = pageKey("continue_watching");
    public static final String CURRENT_PROFILE = pageKey("current_profile");
    public static final String EDIT_PROFILE = pageKey("edit_profile");
    public static final String NEW_PROFILE = pageKey("new_profile");
    public static final String PROFILE_SWITCH_CODE_BINDING = pageKey("profile_switch_code_binding");
    public static final String DEV_MENU = pageKey("dev_menu");

    public static final String SUBSCRIPTIONS = pageKey("subscriptions");
    public static final String PRODUCT_PURCHASE_FLOW = pageKey("product_purchase_flow");
    public static final String PRODUCT_DETAILS_INFO = pageKey("product_details_info");
    public static final String UPDATE_DETAILS = pageKey("update_details");
    public static final String PRODUCT_CONTENT = pageKey("product_content");
    public static final String PRODUCT_BY_CONTENT = pageKey("product_by_content");
    public static final String EULA_ACCEPTANCE = pageKey("eula_acceptance");
    public static final String CARDS = pageKey("cards");
    public static final String ACCOUNT = pageKey("account");
    public static final String MANAGE_ACCOUNT = pageKey("manage_account");
    public static final String SECURITY = pageKey("security");
    public static final String CREATE_PIN = pageKey("create_pin");
    public static final String CHANGE_PIN = pageKey("change_pin");
    public static final String DROP_PIN = pageKey("drop_pin");
    public static final String ENABLE_FINGERPRINT = pageKey("enable_fingerprint");

    /**
     * These LOAD_AND_SHOW_* keys are copied by several aliases further down (MAIN_PAGE,
     * PAGE_BY_ID, BLOCK_PAGE, ACTION_SHOW_DEFAULT_PAGE and ACTION_SHOW_BY_ID), so renaming one of
     * these three changes all of its aliases with it.
     */
    public static final String LOAD_AND_SHOW_PAGE = pageKey("load_and_show_page");
    public static final String LOAD_AND_SHOW_BLOCK = pageKey("load_and_show_block");
    public static final String LOAD_AND_SHOW_MAIN = pageKey("load_and_show_main");
    public static final String FAVORITE_CHANNELS = pageKey("favorite_channels");
    public static final String FAVORITE_MOVIES = pageKey("favorite_movies");
    public static final String FEATURED_PRODUCTS = pageKey("featured_products");
    public static final String PROMO_CODE = pageKey("promo_code");
    public static final String PROMO_PRODUCTS = pageKey("promo_products");
    public static final String COMPETITION_EVENTS = pageKey("competition_events");
    public static final String COMPETITION_MATCHES = pageKey("competition_matches");
    public static final String COMPETITION_TABLES = pageKey("competition_tables");
    public static final String SINGLE_STAGE_TABLE = pageKey("single_stage_table");
    public static final String DISABLE_ADS = pageKey("disable_ads");
    public static final String DOWNLOADS = pageKey("downloads");
    public static final String DOWNLOAD_SERIES = pageKey("download_series");
    public static final String DOWNLOADS_SETTINGS = pageKey("downloads_settings");
    public static final String DOWNLOADED_EPISODES = pageKey("downloaded_episodes");
    public static final String OFFLINE_PLAYER = pageKey("offline_player");
    public static final String PRODUCT_DESCRIPTION = pageKey("product_description");
    public static final String RENT_DETAILS = pageKey("rent_details");
    public static final String SEASONS_PURCHASES = pageKey("seasons_purchases");
    public static final String PURCHASES = pageKey("purchases");
    public static final String CONTENT_PURCHASE_OPTIONS = pageKey("content_purchase_options");
    public static final String AUDIOSHOW_DETAILS = pageKey("audioshow_details");
    public static final String AUDIOSHOW_SEARCH_RESULTS = pageKey("audioshow_search_results");
    public static final String DOWNLOADED_AUDIOSHOW = pageKey("downloaded_audioshow");
    public static final String PARAMS = pageKey("params");
    public static final String SCENARIO_CHOOSE_THING = pageKey("scenario_choose_thing");
    public static final String SCENARIO_SET_ITEM_VALUE = pageKey("scenario_set_item_value");
    public static final String USER_RECOMMENDATIONS = pageKey("user_recommendations");
    /**
     * From here on many fields are aliases: NEWS_DETAILS holds the same "page_news" string as
     * NEWS, so a handler matching one also matches the other. Each alias must stay below the field
     * it copies, because Java rejects a static initializer that reads a later-declared field by
     * its simple name.
     */
    public static final String NEWS_DETAILS = NEWS;
    public static final String NEWS_DETAILS_PLAYABLE = NEWS_PLAYABLE;
    public static final String GEO_RESTRICT = GEO_RESTRICTION;
    public static final String SOCIAL_SIGN_IN = pageKey("social_sign_in");
    /**
     * CONFIRM_USER_CODE copies CONFIRM_USER ("page_confirm_user"), not CONFIRM_USER_CALL, which
     * keeps its own key "page_confirm_user_call".
     */
    public static final String CONFIRM_USER_CODE = CONFIRM_USER;
    public static final String USER_PURCHASES = PURCHASES;
    public static final String SEARCH_AUDIOSHOWS_LIST = AUDIOSHOW_SEARCH_RESULTS;
    /**
     * The three PRODUCT_* aliases reuse the *_BY_PRODUCT keys; for example, PRODUCT_SERIES equals
     * "page_serials_by_product".
     */
    public static final String PRODUCT_CHANNELS = CHANNELS_BY_PRODUCT;
    public static final String PRODUCT_MOVIES = MOVIES_BY_PRODUCT;
    public static final String PRODUCT_SERIES = SERIALS_BY_PRODUCT;
    public static final String RESUME_LAST_ACTIVITY = pageKey("resume_last_activity");
    /**
     * AUTH_PAGE, PAGE_CANCEL_AUTH and PAGE_ENTER_SMS_CODE all resolve to "page_sign_in", while
     * PAGE_ENTER_PASSWORD resolves to "page_reset_password". A lookup keyed by these strings
     * therefore sees just two distinct entries among the four names.
     */
    public static final String AUTH_PAGE = SIGN_IN;
    public static final String PAGE_CANCEL_AUTH = SIGN_IN;
    public static final String PAGE_ENTER_PASSWORD = RESET_PASSWORD;
    public static final String PAGE_ENTER_SMS_CODE = SIGN_IN;

    /*
    pages handled inside the page hosts:
     */
    public static final String CHANNEL_PAGE = CHANNEL_DETAILS;
    /**
     * As in the group above, these reuse earlier keys. NEWS_PAGE takes NEWS_PLAYABLE
     * ("page_news_playable") whereas NEWS_DETAILS takes NEWS ("page_news"), so the two news names
     * are not interchangeable.
     */
    public static final String MOVIE_PAGE = MOVIE_DETAILS;
    public static final String SERIES_PAGE = SERIAL_DETAILS;
    public static final String EVENT_PAGE = EVENT_DETAILS;
    public static final String NEWS_PAGE = NEWS_PLAYABLE;
    /**
     * AUDIOSHOW_PAGE gets its own key, "page_audioshow", separate from AUDIOSHOW_DETAILS
     * ("page_audioshow_details").
     */
    public static final String AUDIOSHOW_PAGE = pageKey("audioshow");
    public static final String CONTENT_ALT_PAGE = pageKey("content_alt");
    public static final String FORCE_START_PAGE = pageKey("force_start");
    public static final String SEARCH_PAGE = SEARCH;
    /**
     * MAIN_PAGE, ACTION_SHOW_DEFAULT_PAGE and LOAD_AND_SHOW_MAIN all share
     * "page_load_and_show_main", but ACTION_MAIN_PAGE below is a different string,
     * "page_main_page".
     */
    public static final String MAIN_PAGE = LOAD_AND_SHOW_MAIN;
    public static final String PAGE_BY_ID = LOAD_AND_SHOW_PAGE;
    public static final String BLOCK_PAGE = LOAD_AND_SHOW_BLOCK;
    /**
     * ACTION_DEFAULT_PAGE ("page_default_page") differs from ACTION_SHOW_DEFAULT_PAGE, which
     * copies LOAD_AND_SHOW_MAIN. In contrast, PAGE_BY_ID and ACTION_SHOW_BY_ID both equal
     * "page_load_and_show_page".
     */
    public static final String ACTION_DEFAULT_PAGE = pageKey("default_page");
    public static final String ACTION_MAIN_PAGE = pageKey("main_page");
    public static final String ACTION_HOME_PAGE = HOME;
    public static final String ACTION_SHOW_DEFAULT_PAGE = LOAD_AND_SHOW_MAIN;
    public static final String ACTION_OPEN_PLAYER = MAIN_PLAYER;
    public static final String ACTION_SHOW_WELCOME = pageKey("show_welcome");
    public static final String ACTION_SHOW_BY_ID = LOAD_AND_SHOW_PAGE;

    /*
    purchase flow (PaymentFlowActivity):
     */
    public static final String ACTION_SEASONS_PURCHASES = SEASONS_PURCHASES;
    public static final String ACTION_PRODUCTS_SELECTION_PURCHASE = PRODUCT_BY_CONTENT;
    /**
     * ACTION_PRODUCTS_SELECTION reuses the DISABLE_ADS key "page_disable_ads", and
     * ACTION_PRODUCT_DETAILS reuses "page_product_purchase_flow" rather than PRODUCT_DETAILS_INFO,
     * so matching these actions means matching those pages' strings.
     */
    public static final String ACTION_PRODUCTS_SELECTION = DISABLE_ADS;
    public static final String ACTION_PRODUCT_DETAILS = PRODUCT_PURCHASE_FLOW;
    public static final String ACTION_PROMO_CODE = PROMO_CODE;
    public static final String ACTION_PROMO_PRODUCTS = PROMO_PRODUCTS;
    public static final String ACTION_RENT_DETAILS = RENT_DETAILS;
    public static final String ACTION_CASH_PAYMENT = PAYMENT_BY_CASH;
    public static final String ACTION_NEW_CARD_PAYMENT = PAYMENT_NEW_CARD;
    /**
     * PAYMENT_INFO is declared here, just above the alias that reads it, because an initializer
     * may refer by simple name only to fields declared above it.
     */
    public static final String PAYMENT_INFO = pageKey("payment_info");
    public static final String ACTION_PAYMENT_INFO = PAYMENT_INFO;
    /**
     * PAYMENT_REDIRECT and PAYMENT_LINK add no keys of their own: they equal
     * "page_payment_by_cash" and "page_payment_new_card", the same strings as ACTION_CASH_PAYMENT
     * and ACTION_NEW_CARD_PAYMENT.
     */
    public static final String PAYMENT_REDIRECT = PAYMENT_BY_CASH;
    public static final String PAYMENT_LINK = PAYMENT_NEW_CARD;
}
