/*
 * Gives this app's boolean resource ids names that callers can import from one place. Each value
 * is read with Resources.getBoolean, so a flag's value can differ per resource configuration.
 */
package com.talnemex.smartphone;

/** Boolean (feature flag) resource ids. */
public final class BoolIds {
    /**
     * Names keep the resource's own spelling, mixed case included, so each field matches its
     * R.bool entry exactly.
     */
    public static final int adsEnabled = R.bool.adsEnabled;
    public static final int auth_enabled = R.bool.auth_enabled;
    public static final int AVAILABILITY_CHECK_ENABLED = R.bool.AVAILABILITY_CHECK_ENABLED;
    public static final int enable_account_management = R.bool.enable_account_management;
    public static final int has_search_by_date_menu = R.bool.has_search_by_date_menu;
    public static final int hasLeanbackFeature = R.bool.hasLeanbackFeature;
    public static final int implicit_password_with_numbers = R.bool.implicit_password_with_numbers;
    public static final int isStb = R.bool.isStb;
    public static final int login_screen_implicit = R.bool.login_screen_implicit;
    public static final int phone_usernames = R.bool.phone_usernames;
    public static final int show_episode_label = R.bool.show_episode_label;
    public static final int VERIFY_HOSTNAME = R.bool.VERIFY_HOSTNAME;

    /**
     * Private so the class is never instantiated; it only holds ids.
     */
    private BoolIds() {
    }
}
