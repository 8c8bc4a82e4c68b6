/*
 * R.plurals ids, read with Resources.getQuantityString, which picks the form for a given count,
 * such as one or other.
 */
package com.talnemex.smartphone;

/** Plurals resource ids. */
public final class PluralIds {
    public static final int characters = R.plurals.characters;
    public static final int minLengthCharacters = R.plurals.minLengthCharacters;
    public static final int minutes = R.plurals.minutes;
    public static final int symbols_count = R.plurals.symbols_count;

    private PluralIds() {
    }
}
