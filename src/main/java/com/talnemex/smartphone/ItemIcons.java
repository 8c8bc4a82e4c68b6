/*
 * Holds only R.bool ids, not icons. Resources.getBoolean reads each one, and the private
 * constructor keeps the class from being instantiated.
 */
package com.talnemex.smartphone;

/** Boolean resource ids that show optional main menu items. */
public final class ItemIcons {
    public static final int about_enabled = R.bool.about_enabled;
    public static final int downloads_enabled = R.bool.downloads_enabled;
    public static final int faq_enabled = R.bool.faq_enabled;
    public static final int feedback_enabled = R.bool.feedback_enabled;
    public static final int setup_enabled = R.bool.setup_enabled;

    private ItemIcons() {
    }
}
