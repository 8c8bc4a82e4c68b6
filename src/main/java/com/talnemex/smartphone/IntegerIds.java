/*
 * Integer resource ids under their R.integer names, read with Resources.getInteger so a value can
 * vary by resource configuration.
 */
package com.talnemex.smartphone;

/** Integer resource ids. */
public final class IntegerIds {
    public static final int default_content_storage_time = R.integer.default_content_storage_time;
    public static final int epg_page_days_backward = R.integer.epg_page_days_backward;
    public static final int epg_page_days_forward = R.integer.epg_page_days_forward;
    public static final int gridWidth = R.integer.gridWidth;

    private IntegerIds() {
    }
}
