/*
 * Maps drawable resource ids to field names. Most names are camel-cased from the resource's
 * snake_case name (backIcon is R.drawable.back_icon), and some keep the resource name as it
 * stands. Three resources appear under two names each, so either field gives the same id. Fields
 * hold ids only; load the drawable with ContextCompat.getDrawable or a similar call.
 */
package com.talnemex.smartphone;

/** Drawable resource ids. */
public final class DrawableRes {
    public static final int backIcon = R.drawable.back_icon;
    public static final int catchup = R.drawable.catchup;
    public static final int clearIcon = R.drawable.clear_icon;
    public static final int delete = R.drawable.delete;
    /**
     * deleteDownload, pauseDownload and resumeDownload are distinct drawables from delete, pause
     * and play.
     */
    public static final int deleteDownload = R.drawable.delete_download;
    public static final int download = R.drawable.download;
    /**
     * The four download*Icon fields are separate drawables, one for each name: active, available,
     * stopped and unavailable.
     */
    public static final int downloadActiveIcon = R.drawable.download_active_icon;
    public static final int downloadAvailableIcon = R.drawable.download_available_icon;
    public static final int downloadStoppedIcon = R.drawable.download_stopped_icon;
    public static final int downloadUnavailableIcon = R.drawable.download_unavailable_icon;
    /**
     * enterFullscreen and exitFullscreen are a pair of separate drawables.
     */
    public static final int enterFullscreen = R.drawable.enter_fullscreen;
    public static final int exitFullscreen = R.drawable.exit_fullscreen;
    public static final int ic_about = R.drawable.ic_about;
    public static final int ic_account = R.drawable.ic_account;
    /**
     * Same resource as icArrowBack below; ic_back is a different drawable.
     */
    public static final int ic_arrow_back = R.drawable.ic_arrow_back;
    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_close = R.drawable.ic_close;
    /**
     * Same resource as icDelete.
     */
    public static final int ic_delete = R.drawable.ic_delete;
    public static final int ic_downloads = R.drawable.ic_downloads;
    public static final int ic_faq = R.drawable.ic_faq;
    public static final int ic_feedback = R.drawable.ic_feedback;
    public static final int ic_language = R.drawable.ic_language;
    public static final int ic_lock = R.drawable.ic_lock;
    public static final int ic_minimize = R.drawable.ic_minimize;
    public static final int ic_options = R.drawable.ic_options;
    public static final int ic_overlay = R.drawable.ic_overlay;
    public static final int ic_profiles = R.drawable.ic_profiles;
    public static final int ic_quality = R.drawable.ic_quality;
    public static final int ic_refresh = R.drawable.ic_refresh;
    /**
     * Three separate drawables whose names follow ImageView.ScaleType's CENTER_CROP, CENTER_INSIDE
     * and FIT_XY.
     */
    public static final int ic_scale_center_crop = R.drawable.ic_scale_center_crop;
    public static final int ic_scale_center_inside = R.drawable.ic_scale_center_inside;
    public static final int ic_scale_fit_xy = R.drawable.ic_scale_fit_xy;
    /**
     * Same resource as icSettings.
     */
    public static final int ic_settings = R.drawable.ic_settings;
    public static final int ic_setup = R.drawable.ic_setup;
    public static final int ic_sleep_timer = R.drawable.ic_sleep_timer;
    public static final int ic_subtitles = R.drawable.ic_subtitles;
    /**
     * Second name for R.drawable.ic_arrow_back; changing that resource changes both fields.
     */
    public static final int icArrowBack = R.drawable.ic_arrow_back;
    public static final int icDelete = R.drawable.ic_delete;
    public static final int icSettings = R.drawable.ic_settings;
    public static final int listen = R.drawable.listen;
    public static final int navigationIcon = R.drawable.navigation_icon;
    /**
     * pause, pauseIcon and pauseDownload are three different drawables, as are play, playIcon and
     * playOffline.
     */
    public static final int pause = R.drawable.pause;
    public static final int pauseDownload = R.drawable.pause_download;
    public static final int pauseIcon = R.drawable.pause_icon;
    public static final int play = R.drawable.play;
    public static final int playIcon = R.drawable.play_icon;
    public static final int playOffline = R.drawable.play_offline;
    /**
     * reminder and reminder_icon are separate drawables.
     */
    public static final int reminder = R.drawable.reminder;
    public static final int reminder_icon = R.drawable.reminder_icon;
    public static final int resumeDownload = R.drawable.resume_download;
    public static final int search_placeholder = R.drawable.search_placeholder;
    public static final int search_separator = R.drawable.search_separator;
    public static final int searchIcon = R.drawable.search_icon;
    public static final int selectIcon = R.drawable.select_icon;
    public static final int shortcutBadge = R.drawable.shortcut_badge;
    public static final int stop = R.drawable.stop;
    public static final int subscription_icon = R.drawable.subscription_icon;

    /**
     * Private so the class is never instantiated.
     */
    private DrawableRes() {
    }
}
