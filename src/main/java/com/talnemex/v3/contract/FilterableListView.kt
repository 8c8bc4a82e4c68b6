package com.talnemex.v3.contract

/**
 * The filterable list view, as its presenter sees it.
 */
typealias FilterableListView = ItemsFilterContract
