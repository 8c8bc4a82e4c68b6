package com.norvolin.tv.push.v2.interfaces

import android.app.Activity
import android.os.Bundle

/** Handles the data of one push message inside the activity the pushes are routed to. */
interface PushDataHandler {
    fun handle(data: Bundle, activity: Activity)
}
