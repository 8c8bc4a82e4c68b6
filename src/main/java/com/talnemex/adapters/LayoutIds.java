/*
 * Holds the layout resource id that DataBinderMapperImpl uses as its key.
 */
package com.talnemex.adapters;

public final class LayoutIds {
    public static final int SIMPLE_ITEM_LAYOUT = 2131558738;
}
