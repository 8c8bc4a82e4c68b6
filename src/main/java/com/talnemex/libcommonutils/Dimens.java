/*
 * Exposes dimension resource ids from another module's R class as constants of this package.
 */
package com.talnemex.libcommonutils;

/** Dimension resource ids. */
public final class Dimens {
    public static final int margin = com.talnemex.smartphone.R.dimen.margin;
    public static final int textSize = com.talnemex.smartphone.R.dimen.textSize;

    private Dimens() {
    }
}
