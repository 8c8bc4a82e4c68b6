// Replaces: the IoT service's own SDK entry point, which hands its implementations to IotApi.
// State is in memory per account; the account's password is checked against the backend
// stand-in's users (its /oauth/token password grant, with the app's client).
package com.talnemex.iot

import com.talnemex.iotmppdata.IotApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The stand-in IoT cloud: accounts with their homes, and the one signed in. */
object IotCloud {
    private val homes = mutableMapOf<String, IotHome>()

    private val current = MutableStateFlow<IotHome?>(null)

    val devices = StubIotDevices()
    val scenarios = StubIotScenarios()
    val users = StubIotUserManager()

    /** Hands the implementations to IotApi; call once at the program's start. */
    fun install() {
        IotApi.Devices.init(devices)
        IotApi.Scenarios.init(scenarios)
        IotApi.User.init(users)
    }

    fun home(): IotHome? = current.value

    fun observeHome(): StateFlow<IotHome?> = current

    @Synchronized
    fun hasAccount(email: String) = email in homes || email in IotHome.seededAccounts

    /** Opens [email]'s home, creating the account when [create] (or when it is seeded). */
    @Synchronized
    fun open(email: String, create: Boolean): IotHome? {
        val home = homes[email] ?: if (create || email in IotHome.seededAccounts) IotHome.create(email).also { homes[email] = it } else null
        switchTo(home)
        return home
    }

    @Synchronized
    fun close() = switchTo(null)

    private fun switchTo(home: IotHome?) {
        current.value = home
        devices.reload(home)
        scenarios.reload(home)
        users.reload(home)
    }
}
