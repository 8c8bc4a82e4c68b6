/*
 * Collects this app's dimension resource ids under the names of their R.dimen entries.
 * Resources.getDimension, getDimensionPixelSize or getDimensionPixelOffset read them and scale the
 * values to the device's density.
 */
package com.talnemex.smartphone;

/** Dimension resource ids. */
public final class DimenRes {
    public static final int cardPadding = R.dimen.cardPadding;
    public static final int castImageSize = R.dimen.castImageSize;
    public static final int chartTextSize = R.dimen.chartTextSize;
    public static final int gridMargin = R.dimen.gridMargin;
    public static final int listItemSpacing = R.dimen.listItemSpacing;
    public static final int playPauseButtonSize = R.dimen.playPauseButtonSize;
    public static final int relatedContentBottomMargin = R.dimen.relatedContentBottomMargin;
    public static final int relatedItemSpacing = R.dimen.relatedItemSpacing;
    public static final int scrollbarWidth = R.dimen.scrollbarWidth;
    public static final int search_icon_padding = R.dimen.search_icon_padding;
    public static final int search_logo_padding = R.dimen.search_logo_padding;
    public static final int subscription_icon_size = R.dimen.subscription_icon_size;
    /**
     * time_width_12h and time_width_24h are two separate dimensions under the 12h and 24h names.
     */
    public static final int time_width_12h = R.dimen.time_width_12h;
    public static final int time_width_24h = R.dimen.time_width_24h;

    /**
     * Private constructor: only the static ids are used.
     */
    private DimenRes() {
    }
}
