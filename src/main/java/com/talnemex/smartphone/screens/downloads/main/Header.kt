/*
 * A list header whose id is one of two fixed strings chosen by completed.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.difflist.Identifiable

data class Header(val completed: Boolean) : Identifiable {
    private val headerId = if (completed) "header_completed" else "header_active"

    override val id: String
        get() = headerId
}
