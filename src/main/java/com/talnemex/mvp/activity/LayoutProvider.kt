/*
 * Contract for turning a layout resource id into a View.
 */
package com.talnemex.mvp.activity

import android.view.View

interface LayoutProvider {
    fun inflate(layoutRes: Int): View
}
