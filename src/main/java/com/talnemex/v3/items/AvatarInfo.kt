/*
 * Describes an avatar as a web image, a drawable resource or a single letter, plus whether it
 * belongs to the current user; the factory decides which form to use.
 */
package com.talnemex.v3.items

import com.talnemex.widgets.RemoteImage

data class AvatarInfo(val image: InternalImage, val currentUser: Boolean) {

    sealed class InternalImage {
        data class Letter(val letter: String) : InternalImage()

        data class Resource(val resource: Int) : InternalImage()

        data class Web(val image: RemoteImage) : InternalImage()
    }

    companion object Factory {
        fun create(
            image: RemoteImage? = null,
            currentUser: Boolean = false,
            isDefaultImage: Boolean = false,
            letterSource: String? = null
        ) = AvatarInfo(
            image = when {
                // A supplied remote image wins over both other options.
                image != null -> InternalImage.Web(image)
                // Otherwise isDefaultImage selects the default drawable; failing both, the first
                // character of letterSource is used, so "Anna" gives "A", and a null or empty
                // source gives an empty letter.
                isDefaultImage -> InternalImage.Resource(R.drawable.ic_avatar_default)
                else -> InternalImage.Letter(letterSource?.takeIf { it.isNotEmpty() }?.substring(0, 1).orEmpty())
            },
            currentUser = currentUser
        )
    }
}
