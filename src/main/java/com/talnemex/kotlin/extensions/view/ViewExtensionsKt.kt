/*
 * Adds helpers to any View for a one-shot layout callback, visibility flags, the soft keyboard and
 * relative padding. The keyboard helpers post to the view's queue, so they act after the current
 * work on that thread.
 */
package com.talnemex.kotlin.extensions.view

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat

fun View.doOnGlobalLayout(task: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener before running the task makes it fire only once, on
                    // the first layout pass after registration, even if the task causes another
                    // layout.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
                task()
            }
        }
    )
}

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

var View.isInvisible: Boolean
    set(value) {
        // Setting false makes the view VISIBLE, so a view that was GONE becomes visible as well.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }
    get() = visibility == View.INVISIBLE

fun View.showKeyboard() {
    post {
        val isAccessible = { isVisible && isEnabled }

        if (isAccessible()) {
            requestFocus()
            if (this is EditText) {
                setSelection(length())
            }
        }

        val delay = 300L
        postDelayed(
            {
                // Checked again after the 300 ms delay because the view may have been hidden or
                // disabled meanwhile; focus requested earlier is kept either way.
                if (isAccessible()) {
                    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                        ?.showSoftInput(this, 0)
                }
            },
            delay
        )
    }
}

fun View.hideKeyboard() {
    post {
        ((context?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager?)?.apply {
            // Without a window token, as when the view is not attached, nothing happens.
            windowToken?.let {
                hideSoftInputFromWindow(it, 0)
            }
        }
    }
}

/**
 * Each default reads the current padding, so only the named sides change; for example,
 * setPaddings(top = 8) keeps start, end and bottom.
 */
fun View.setPaddings(
    start: Int = ViewCompat.getPaddingStart(this),
    top: Int = paddingTop,
    end: Int = ViewCompat.getPaddingEnd(this),
    bottom: Int = paddingBottom
) {
    return ViewCompat.setPaddingRelative(this, start, top, end, bottom)
}

val View.isLayoutRtl: Boolean
    get() = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
