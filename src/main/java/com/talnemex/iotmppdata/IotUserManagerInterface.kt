package com.talnemex.iotmppdata

import com.talnemex.iotmppdata.data.IotUserItem
import com.talnemex.iotmppdata.data.RoomItem
import com.talnemex.iotmppdata.data.Screen
import com.talnemex.iotmppdata.data.Widget
import kotlinx.coroutines.flow.StateFlow

/** The IoT account: sign-in state, the user's rooms, screens with widgets, assets and the MQTT link. */
interface IotUserManagerInterface {
    val rooms: StateFlow<List<RoomItem>>
    val screens: StateFlow<List<Screen>>
    fun getWidgets(screenId: String): StateFlow<List<Widget>>
    fun getAssetIconUrl(iconId: String): String?
    fun isAuthorized(): Boolean
    fun isMqttOnline(): StateFlow<Boolean>

    /** A null user signs the current one out. True when a user is signed in afterwards. */
    suspend fun signIn(user: IotUserItem?): Boolean

    /** Signs in, creating the IoT account first when there is none. */
    suspend fun signInOrUp(user: IotUserItem?): Boolean
}
