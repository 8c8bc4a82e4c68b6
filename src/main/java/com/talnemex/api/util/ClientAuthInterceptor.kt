/*
 * An OkHttp interceptor that adds client_id, client_version, locale and timezone query parameters
 * to each request URL before passing it down the chain.
 */
package com.talnemex.api.util

import com.talnemex.api.DeviceInfo
import com.talnemex.app.TvApplication
import app.core.res.R
import app.util.toLanguageTagCompat
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale
import java.util.TimeZone

class ClientAuthInterceptor : Interceptor {
    /**
     * These values are computed once, when the companion is first used. A later change of device
     * locale or time zone is not picked up while the process lives.
     */
    companion object {
        private val clientId: String = TvApplication.instance.getString(R.string.client_id)
        private val clientVersion: String = DeviceInfo.getClientVersion()
        /**
         * rawOffset is in milliseconds and is sent as whole seconds, so UTC+3 gives 10800. It
         * excludes daylight saving.
         */
        private val timezone: String = (TimeZone.getDefault().rawOffset / 1000).toString()
        private val locale: String = Locale.getDefault().toLanguageTagCompat()
    }

    override fun intercept(chain: Interceptor.Chain): Response =
            chain.request().newBuilder()
                    .url(chain.request().url()
                            .newBuilder()
                            .addQueryParameter("client_id", clientId)
                            .addQueryParameter("client_version", clientVersion)
                            .addQueryParameter("locale", locale)
                            .addQueryParameter("timezone", timezone)
                            .build())
                    .build().let { chain.proceed(it) }
}
