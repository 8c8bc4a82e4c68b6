/*
 * Resolves a typeface from a view's FontableTextView attributes or from an asset path. Each
 * successfully loaded typeface is kept in a map keyed by path, so a font file is read from assets
 * once. A failed load is logged, returns null and is not cached, so it is retried on the next
 * request.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.talnemex.utils.DebugLog

object TypefaceCache {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun fromAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int): Typeface? {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView, defStyleAttr, R.style.FontableTextViewDefaultStyle)
        try {
            return getCached(context, typedArray.getString(R.styleable.FontableTextView_typeface))
        } finally {
            // Recycled in finally, so the typed array is released even when loading throws.
            typedArray.recycle()
        }
    }

    @JvmStatic
    fun getCached(context: Context, assetName: String?) : Typeface? = if (assetName != null) {
        cache[assetName] ?: loadFromAssets(assetName, context)?.also { cache[assetName] = it }
    } else null

    @JvmStatic
    fun loadFromAssets(path: String, context: Context):Typeface? = try {
        Typeface.createFromAsset(context.resources.assets, path)
    } catch(e: Exception) {
        DebugLog.v(this, e)
        null
    }

}
