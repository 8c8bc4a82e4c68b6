package com.talnemex.fragment

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

/**
 * A page fragment that hands its toolbar, title and toolbar mode to the hosting ContentActivity.
 */
interface ToolbarProvider {
    fun getToolbar(): Toolbar?

    fun getTitle(): String?

    val isFullscreen: Boolean
        get() = false

    fun isForceToolbar(): Boolean = false

    fun isNavigationEnabled(): Boolean = true

    /**
     * The page id the host gave this fragment as its tag.
     */
    fun getPageId(): String? = (this as? Fragment)?.tag
}
