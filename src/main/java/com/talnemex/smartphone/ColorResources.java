/*
 * Re-exports this app's color resource ids under the same names as their R.color entries, for
 * reading with Resources.getColor or ContextCompat.getColor.
 */
package com.talnemex.smartphone;

/** Color resource ids. */
public final class ColorResources {
    public static final int accent = R.color.accent;
    public static final int active = R.color.active;
    public static final int carousel = R.color.carousel;
    public static final int DEFAULT_TOOLBAR = R.color.DEFAULT_TOOLBAR;
    /**
     * defaultIconTint, iconTint and unavailableIconTint are three separate color resources.
     */
    public static final int defaultIconTint = R.color.defaultIconTint;
    public static final int defaultText = R.color.defaultText;
    public static final int errorText = R.color.errorText;
    public static final int highlight = R.color.highlight;
    public static final int iconTint = R.color.iconTint;
    public static final int inactive = R.color.inactive;
    public static final int regular = R.color.regular;
    public static final int tabSubtitle = R.color.tabSubtitle;
    public static final int unavailableIconTint = R.color.unavailableIconTint;

    /**
     * No instances: the private constructor leaves only the static ids.
     */
    private ColorResources() {
    }
}
