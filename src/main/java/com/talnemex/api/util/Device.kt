package com.talnemex.api.util

import android.os.Build
import com.talnemex.api.DeviceInfo
import com.talnemex.app.TvApplication
import com.talnemex.referrers.ReferrerStore

/** This device as it registers with the backend (POST /v1/devices.json). */
data class Device(
    val deviceId: String = DeviceInfo.getDeviceId2(),
    val type: String = "android",
    val model: String = Build.MODEL ?: "",
    val manufacturer: String = Build.MANUFACTURER ?: "",
    val osVersion: String = Build.VERSION.RELEASE ?: "",
    val clientVersion: String = DeviceInfo.getClientVersion(),
    val referrer: String = getReferrer(),
    val ifa: String? = null
) {
    companion object {
        /** The install referrer the app was installed with, "" when none. */
        fun getReferrer(): String = ReferrerStore.getReferrer(TvApplication.instance)
    }
}
