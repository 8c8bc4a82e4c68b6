/*
 * Two int constants; AdapterUtils uses VIEW_TYPE_FIRST as a binding variable id.
 */
package com.talnemex.adapters;

public class ViewTypes {
    public static final int VIEW_TYPE_FIRST = 2;
    public static final int VIEW_TYPE_SECOND = 3;
}
