package com.talnemex.api

import com.talnemex.utils.OfflineModeManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException

/**
 * Turns network I/O failures into [CanceledException] or [OfflineError],
 * switching the app to offline mode in the latter case.
 */
object NetworkErrorInterceptor : Interceptor {
    /**
     * Must precede the IOException catch; otherwise timeouts would switch the app to offline mode.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        try {
            val response = chain.proceed(chain.request())

            response
        } catch (e: InterruptedIOException) {
            throw e
        } catch (e: ApiError) {
            throw e
        } catch (e: IOException) {
            // A canceled call fails with this message, or with the socket error its cancel caused.
            if (e.message == "Canceled" || chain.call().isCanceled) {
                throw CanceledException()
            } else {
                OfflineModeManager.onOfflineDetected()
                throw OfflineError(e)
            }
        }
}
