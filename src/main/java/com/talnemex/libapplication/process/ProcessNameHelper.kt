/*
 * Reads this process's name from the running-process list by matching the pid, and derives a
 * suffix from it; isMainProcess compares that suffix with Main.
 */
package com.talnemex.libapplication.process

import android.app.ActivityManager
import android.content.Context

object ProcessNameHelper {
    fun getProcessSuffix(context: Context): String? {
        // Takes the text after the first colon and removes non-word characters, so "app:web-view"
        // gives "webview"; a name without a colon, or a blank name, gives null, so the default
        // process is not treated as main.
        return getCurrentProcessName(context)
            ?.takeIf { it.isNotBlank() }
            ?.let { fullName ->
                ':'
                    .let(fullName::indexOf)
                    .takeIf { it >= 0 }
                    ?.let { separatorIndex ->
                        fullName
                            .substring(startIndex = separatorIndex + 1)
                            .replace(regex = "\\W+".toRegex(), replacement = "")
                    }
            }
    }

    fun getCurrentProcessName(context: Context): String? {
        val activityManager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        return activityManager.runningAppProcesses
            .firstOrNull { it.pid == android.os.Process.myPid() }
            ?.processName
    }

    fun isMainProcess(context: Context): Boolean {
        val suffix = ProcessNameHelper.getProcessSuffix(context)
        return MAIN_PROCESS_SUFFIX == suffix
    }

    private const val MAIN_PROCESS_SUFFIX = "Main"
}
