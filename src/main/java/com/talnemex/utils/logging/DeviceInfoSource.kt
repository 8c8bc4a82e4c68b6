package com.talnemex.utils.logging

/** What logs and reports may say about the app installation and the device. */
interface DeviceInfoSource {
    fun getAppVersion(): String?
    fun getAppName(): String?
    fun getDeviceId(): String?
    fun getUniqueDeviceId(): String?
    fun getAndroidId(): String?
    fun getInstallationId(): String?
    fun getReferrer(): String?
    fun getStubValue(): String?
}
