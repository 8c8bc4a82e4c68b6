/*
 * Gives view code access to the Activity it runs in.
 */
package com.talnemex.v3.view

import android.app.Activity

interface ViewContext {
    val activity: Activity
}
