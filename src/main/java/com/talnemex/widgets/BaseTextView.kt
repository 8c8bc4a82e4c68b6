package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that takes its typeface from the `typeface` attribute (an asset path) through
 * [TypefaceCache].
 */
open class BaseTextView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context!!, attrs, defStyleAttr) {
    init {
        if (!isInEditMode) {
            TypefaceCache.fromAttributes(this.context, attrs, defStyleAttr)?.let { typeface = it }
        }
    }
}
