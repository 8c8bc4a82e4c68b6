// Replaces: the IoT service SDK's user manager (IotUserManagerInterface): sign-in/up/out of the
// IoT account, the account's rooms, screens, widgets and assets, and the MQTT link state.
package com.talnemex.iot

import app.settings.SettingsHolder
import com.talnemex.app.TvApplication
import com.talnemex.iotmppdata.IotUserManagerInterface
import com.talnemex.iotmppdata.data.IotUserItem
import com.talnemex.iotmppdata.data.RoomItem
import com.talnemex.iotmppdata.data.Screen
import com.talnemex.iotmppdata.data.Widget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import shared.core.resources.R

/** The IoT account of the signed-in app user; the "MQTT link" is up while signed in. */
class StubIotUserManager : IotUserManagerInterface {
    private val roomsFlow = MutableStateFlow<List<RoomItem>>(emptyList())
    private val screensFlow = MutableStateFlow<List<Screen>>(emptyList())
    private val widgetsFlows = mutableMapOf<String, MutableStateFlow<List<Widget>>>()
    private val online = MutableStateFlow(false)
    private val http by lazy { OkHttpClient() }

    override val rooms: StateFlow<List<RoomItem>> get() = roomsFlow
    override val screens: StateFlow<List<Screen>> get() = screensFlow

    @Synchronized
    override fun getWidgets(screenId: String): StateFlow<List<Widget>> =
        widgetsFlows.getOrPut(screenId) { MutableStateFlow(IotCloud.home()?.widgets?.get(screenId) ?: emptyList()) }

    override fun getAssetIconUrl(iconId: String): String? =
        IotCloud.home()?.assets?.firstOrNull { it.id == iconId }?.url

    override fun isAuthorized(): Boolean = IotCloud.home() != null

    override fun isMqttOnline(): StateFlow<Boolean> = online

    override suspend fun signIn(user: IotUserItem?): Boolean = signIn(user, create = false)

    override suspend fun signInOrUp(user: IotUserItem?): Boolean = signIn(user, create = true)

    private suspend fun signIn(user: IotUserItem?, create: Boolean): Boolean {
        if (user == null || !checkPassword(user)) {
            IotCloud.close()
            return false
        }
        return IotCloud.open(user.email, create) != null
    }

    /** Asks the backend stand-in whether the user's name and password are right. */
    private suspend fun checkPassword(user: IotUserItem): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val context = TvApplication.instance
            val base = SettingsHolder.apiUrl().value?.takeIf { it.isNotBlank() } ?: SettingsHolder.DEFAULT_BACKEND_URL
            val body = FormBody.Builder()
                .add("grant_type", "password")
                .add("username", user.name)
                .add("password", user.password)
                .add("client_id", context.getString(R.string.client_id))
                .add("client_secret", context.getString(R.string.client_secret))
                .build()
            val request = Request.Builder().url(base.trimEnd('/') + "/oauth/token").post(body).build()
            http.newCall(request).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    @Synchronized
    internal fun reload(home: IotHome?) {
        roomsFlow.value = home?.rooms?.toList() ?: emptyList()
        screensFlow.value = home?.screens?.toList() ?: emptyList()
        widgetsFlows.forEach { (screenId, flow) -> flow.value = home?.widgets?.get(screenId) ?: emptyList() }
        online.value = home != null
    }
}
