/*
 * Serializable room record with a required name and an id that defaults to null.
 */
package com.talnemex.iotmppdata.data

import kotlinx.serialization.Serializable

@Serializable
data class RoomItem(val name: String, val id: String? = null)
