/*
 * Supplies the identifiers that API calls send: a client version computed once, a device id from
 * DeviceIdUtils, and a device token. The token is fetched from the server on first use and kept in
 * memory. getDeviceTokenData fills that cache with double-checked locking on the object, and
 * clearDeviceToken empties it so the next call registers again.
 */
package com.talnemex.api

import android.content.pm.PackageManager
import com.talnemex.app.TvApplication
import com.talnemex.data.meta.DeviceToken
import com.talnemex.libapplication.utils.AppVersions
import com.talnemex.libdeviceutils.DeviceIdUtils
import com.talnemex.utils.DebugLog

object DeviceInfo {

    /**
     * The version is built as versionName.versionCode, so 3.2 and 45 give "3.2.45"; if the package
     * lookup fails, AppVersions' version name is used instead.
     */
    private val cachedClientVersion: String by lazy {
        TvApplication.instance.let {
            try {
                val packageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                "${packageInfo.versionName}.${packageInfo.versionCode}"
            } catch (e: PackageManager.NameNotFoundException) {
                DebugLog.logException("Device", e)
                null
            } ?: AppVersions.getVersionName(it)
        }
    }

    @Volatile
    private var cachedDeviceToken: DeviceToken? = null

    fun getClientVersion(): String = cachedClientVersion

    private fun setDeviceToken(token: DeviceToken?) {
        if (token == cachedDeviceToken) return

        synchronized(DeviceInfo) {
            if (token != cachedDeviceToken)
                cachedDeviceToken = token
        }
    }

    fun clearDeviceToken() {
        setDeviceToken(null)
    }

    fun getDeviceId2(): String = DeviceIdUtils.getDeviceId(TvApplication.instance)

    /**
     * Returns device token or it may throw an exception if network request failed
     */
    fun getDeviceTokenData(): DeviceToken? {
        // Reading once into a local keeps a concurrent clear from nulling the value between check
        // and return; a null from registerDevice2 is not cached, so later calls retry.
        var token = cachedDeviceToken
        if (token == null) {
            synchronized(DeviceInfo) {
                token = cachedDeviceToken
                if (token == null) {
                    token = ApiAuth().registerDevice2().data
                    if (token != null) {
                        cachedDeviceToken = token
                    }
                }
            }
        }
        return token
    }

    /**
     * Returns device token string or null if no token was received
     */
    fun getDeviceTokenString(): String? = getDeviceTokenData()?.deviceToken
}
