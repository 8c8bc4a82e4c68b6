/*
 * Throws an ApiError for every HTTP response with status 400 or above and passes lower statuses
 * through. toApiError fills the error from the body when it parses as BaseServerResponse.
 */
package com.talnemex.api

import com.talnemex.api.util.ApiUtils
import com.talnemex.api.util.BaseServerResponse
import okhttp3.Interceptor
import okhttp3.Response

object ErrorInterceptor : Interceptor {
    private val gson = ApiUtils.GSON

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code() >= 400) {
            val error = toApiError(response)
            throw error
        }
        return response
    }

    fun toApiError(response: Response): ApiError {
        // A missing or unparsable body gives null here, so only the status code and request URL
        // are set.
        val serverResponse = runCatching {
            response.body()?.charStream()?.use {
                gson.fromJson(it, BaseServerResponse::class.java)
            }
        }.getOrNull()
        return ApiError(
            null,
            response.code(),
            serverResponse?.errorsSet,
            serverResponse?.meta?.popup,
            serverResponse?.errors?.firstOrNull()?.title,
            response.request().url().toString()
        )
    }
}
