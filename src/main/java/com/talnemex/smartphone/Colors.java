/*
 * Despite the class name, six of the seven fields are R.integer ids and only secondaryText is a
 * color; read the integers with Resources.getInteger.
 */
package com.talnemex.smartphone;

/** Integer (column counts) and color resource ids used for grid sizing. */
public final class Colors {
    public static final int cardColumns = R.integer.cardColumns;
    public static final int defaultColumns = R.integer.defaultColumns;
    public static final int posterColumns = R.integer.posterColumns;
    public static final int relatedItemWidth = R.integer.relatedItemWidth;
    public static final int relatedPosterWidth = R.integer.relatedPosterWidth;
    /**
     * The one color id here; read it with getColor, not getInteger.
     */
    public static final int secondaryText = R.color.secondaryText;
    public static final int trailerItemWidth = R.integer.trailerItemWidth;

    private Colors() {
    }
}
