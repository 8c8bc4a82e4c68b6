/*
 * R.menu ids for inflating with MenuInflater.inflate; the field names mix camelCase and upper
 * case, while the resource names are snake_case.
 */
package com.talnemex.smartphone;

/** Menu resource ids. */
public final class MenuIds {
    public static final int continueWatching = R.menu.continue_watching;
    public static final int FILTERABLE_LIST = R.menu.filterable_list;
    public static final int MAIN_MENU = R.menu.main_menu;
    public static final int search_by_date = R.menu.search_by_date;

    private MenuIds() {
    }
}
