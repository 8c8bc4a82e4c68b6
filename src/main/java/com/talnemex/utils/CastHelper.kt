/*
 * Wraps Cast framework calls so any exception is logged and swallowed rather than thrown. When
 * Cast is unavailable, callers get a null cast context, or a menu whose route button was never set
 * up.
 */
package com.talnemex.utils

import android.content.Context
import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.talnemex.app.TvApplication

object CastHelper {
    fun getDefaultCastContext(): CastContext? = getCastContext()

    fun getCastContext(context: Context = TvApplication.instance): CastContext? = try {
        CastContext.getSharedInstance(context)
    } catch (e: Exception) {
        DebugLog.logError(this, e)
        null
    }

    fun setupMediaRouteButton(
        context: Context = TvApplication.instance,
        menu: Menu,
        menuResId: Int
    ) {
        try {
            CastButtonFactory.setUpMediaRouteButton(context, menu, menuResId)
        } catch (e: Exception) {
            DebugLog.logError(this, e)
        }
    }

    /**
     * Passes the application instance as the context, so callers need no context of their own.
     */
    fun setupMenuItem(menu: Menu, menuResId: Int) {
        setupMediaRouteButton(menu = menu, menuResId = menuResId)
    }
}
