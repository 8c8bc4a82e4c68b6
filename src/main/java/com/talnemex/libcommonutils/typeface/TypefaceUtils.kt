package com.talnemex.libcommonutils.typeface

import android.graphics.Typeface
import com.talnemex.libapplication.BaseApplication

/**
 * Loads typefaces by name, once each: a font file in the assets, else a system font family.
 */
object TypefaceUtils {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    @Synchronized
    fun load(name: String): Typeface = cache.getOrPut(name) {
        try {
            Typeface.createFromAsset(BaseApplication.instance.assets, name)
        } catch (e: RuntimeException) {
            Typeface.create(name, Typeface.NORMAL)
        }
    }
}
