package com.talnemex.advertisement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Banner ads around page layouts. No banner network is configured in this app, so no banner
 * applies and callers inflate their layouts themselves (both calls return null).
 */
object AdsBanner {
    @JvmStatic
    fun inflate(root: ViewGroup, layoutRes: Int, place: AdsPlace, contentType: String?, inflater: LayoutInflater): View? = null

    @JvmStatic
    fun addBanner(container: ViewGroup, layoutRes: Int, place: AdsPlace, contentType: String?): View? = null
}
