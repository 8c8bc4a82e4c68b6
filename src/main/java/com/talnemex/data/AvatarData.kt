package com.talnemex.data

/** An avatar a profile can choose. */
data class AvatarData(
    val id: String = "",
    val image: ImageData? = null
)
