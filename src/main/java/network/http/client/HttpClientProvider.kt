package network.http.client

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Plain HTTP clients, with no app interceptors, for checks outside the API. */
object HttpClientProvider {
    private const val TIMEOUT_SECONDS = 10L

    @JvmStatic
    fun create(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()
}
