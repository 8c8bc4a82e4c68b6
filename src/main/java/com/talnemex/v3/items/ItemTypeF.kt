package com.talnemex.v3.items

/**
 * Marks an item type that ItemsListHolder lays out in a single full-width column.
 */
interface ItemTypeF
