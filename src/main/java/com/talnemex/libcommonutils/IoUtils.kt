package com.talnemex.libcommonutils

import java.io.Closeable
import java.io.IOException

/**
 * Stream helpers.
 */
object IoUtils {
    /** Closes [closeable], ignoring an IOException from close. */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // nothing to do: the resource is released either way
        }
    }
}
