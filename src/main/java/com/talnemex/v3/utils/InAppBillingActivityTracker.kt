/*
 * Keeps billing connected while any supported activity is alive: each creation of a listed
 * activity class raises a counter and asks InAppBilling to check availability, and each
 * destruction lowers it, disconnecting once the count reaches zero or below.
 */
package com.talnemex.v3.utils

import android.app.Activity
import android.os.Bundle
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import lib.common.app.lifecycle.ActivityLifecycleCallbacksAdapter
import kotlin.reflect.KClass

class InAppBillingActivityTracker(private val supportedActivities: Set<KClass<out Activity>>) : ActivityLifecycleCallbacksAdapter() {
    private var activeCount = 0

    /**
     * Matches the exact runtime class, so subclasses of a listed activity are not counted, and a
     * null activity is never supported.
     */
    private fun isSupported(activity: Activity?): Boolean = activity?.let { supportedActivities.contains(activity::class) } ?: false

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        if (isSupported(activity)) {
            activeCount += 1
            InAppBilling.checkServiceBillingAvailabilityIfNeeded()
        }
    }

    override fun onActivityDestroyed(activity: Activity?) {
        super.onActivityDestroyed(activity)
        if (isSupported(activity)) {
            activeCount = (activeCount - 1)
            if (activeCount <= 0) {
                InAppBilling.disconnect()
            }
        }
    }
}
