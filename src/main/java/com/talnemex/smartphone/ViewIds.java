/*
 * R.id values for findViewById or Menu.findItem, each named exactly as its id.
 */
package com.talnemex.smartphone;

/** View and menu item ids. */
public final class ViewIds {
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int searchMenuItem = R.id.searchMenuItem;
    public static final int toolbar = R.id.toolbar;

    private ViewIds() {
    }
}
