/*
 * Applies an indeterminate drawable read from the appCompatProgressBar styleable, loading it
 * through ResourcesCompat. If the attribute is absent (-1) or the drawable resolves to null,
 * ProgressBar's own drawable stays.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.res.ResourcesCompat

class AppCompatProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.appCompatProgressBar, defStyleAttr, 0)
        val indeterminate = a.getResourceId(R.styleable.appCompatProgressBar_indeterminateDrawable, -1)

        if (indeterminate != -1) {
            ResourcesCompat.getDrawable(resources, indeterminate, null)?.let {
                indeterminateDrawable = it
            }
        }

        // The TypedArray must be recycled once it has been read.
        a.recycle()
    }
}
