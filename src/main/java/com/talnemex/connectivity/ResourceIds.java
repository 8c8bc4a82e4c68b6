/*
 * Holds the string resource ids for an error dialog's title and description.
 */
package com.talnemex.connectivity;

public final class ResourceIds {
    public static final int titleResId = R.string.error_dialog_title;
    public static final int messageResId = R.string.error_dialog_description;
}
