/*
 * Exposes the first-time-use flag and activity class statically; as shown, the flag is false and
 * the class is Activity.
 */
package com.talnemex.utils

import android.app.Activity

object FtuInteractor {

    private var ftuNeededFunction: () -> Boolean = { false }
    var activityClass: Class<out Activity> = Activity::class.java
        @JvmStatic get
        private set

    val isFtuNeeded: Boolean
        @JvmStatic get() = ftuNeededFunction()
}
