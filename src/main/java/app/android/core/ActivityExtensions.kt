/*
 * Finishes an activity only when it is not already finishing.
 */
package app.android.core

import android.app.Activity

fun Activity.finishSafely() {
    if (!isFinishing) {
        finish()
    }
}
