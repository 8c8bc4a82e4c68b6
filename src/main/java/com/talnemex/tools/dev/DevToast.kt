package com.talnemex.tools.dev

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.talnemex.libapplication.BaseApplication

/** Shows developer messages as long toasts, from any thread. */
object DevToast {
    @JvmStatic
    fun show(message: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(BaseApplication.instance, message, Toast.LENGTH_LONG).show()
        }
    }
}
