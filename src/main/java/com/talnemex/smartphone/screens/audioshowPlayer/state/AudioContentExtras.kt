/*
 * Holds extra details about the playing content and converts them to and from an Android Bundle
 * under fixed string keys. toBundle stores the type by its enum name and fromBundle reads it back
 * with valueOf, so the two must stay in step.
 */
package com.talnemex.smartphone.screens.audioshowPlayer.state

import android.os.Bundle

data class AudioContentExtras(
    val parentId: String? = null,
    val shareMessage: String? = null,
    val type: Type = Type.RADIO
) {
    enum class Type {
        RADIO, TV_CHANNEL, VOD, AOD
    }

    companion object BundleConverter {
        fun fromBundle(bundle: Bundle): AudioContentExtras {
            return AudioContentExtras(
                shareMessage = bundle.getString(KEY_SHARE_MESSAGE, ""),
                parentId = bundle.getString(KEY_PARENT_ID),
                type = bundle.getString(KEY_TYPE)?.let { Type.valueOf(it) } ?: Type.RADIO
            )
        }

        fun toBundle(extras: AudioContentExtras): Bundle {
            return Bundle().apply {
                putString(KEY_SHARE_MESSAGE, extras.shareMessage)
                putString(KEY_PARENT_ID, extras.parentId)
                putString(KEY_TYPE, extras.type.name)
            }
        }

        private const val KEY_SHARE_MESSAGE = "shareMessage"
        private const val KEY_PARENT_ID = "parent_id"
        private const val KEY_TYPE = "type"
    }
}
