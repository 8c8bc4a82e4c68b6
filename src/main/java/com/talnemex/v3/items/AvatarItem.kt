/*
 * Wraps an avatar's data record as a serializable item, copying its id and image through fromData.
 */
package com.talnemex.v3.items

import com.talnemex.data.AvatarData
import com.talnemex.data.ImageData
import java.io.Serializable

/**
 * An avatar a profile can pick.
 */
data class AvatarItem(
    val id: String,
    val image: ImageData?
) : Serializable {
    companion object {
        fun fromData(data: AvatarData): AvatarItem = AvatarItem(data.id, data.image)
    }
}
