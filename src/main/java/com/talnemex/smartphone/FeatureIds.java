package com.talnemex.smartphone;

/** Boolean resource ids that switch features on. */
public final class FeatureIds {
    public static final int downloads = R.bool.downloads;

    private FeatureIds() {
    }
}
