package com.talnemex.advertisement

/**
 * Placeholders of the ad page URL that the web ad player replaces with the view's size.
 */
class AdvertisementConfig private constructor() {
    val widthTemplate: String = "[WIDTH]"
    val heightTemplate: String = "[HEIGHT]"

    companion object {
        private val shared by lazy { AdvertisementConfig() }

        @JvmStatic
        fun getInstance(): AdvertisementConfig = shared
    }
}
