/*
 * Turns each outgoing OkHttp request into one cURL command line (method, each header, the body's
 * content type and text when there is a body, then the URL), writes it to the debug log and
 * forwards the same request unchanged.
 */
package lib.core.logging

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/** Logs each request as a cURL command line under [tag], then passes it on unchanged. */
class CurlLoggingInterceptor(private val tag: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val curl = StringBuilder("curl -X ").append(request.method())
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            curl.append(" -H \"").append(headers.name(i)).append(": ").append(headers.value(i)).append('"')
        }
        request.body()?.let { body ->
            body.contentType()?.let { curl.append(" -H \"Content-Type: ").append(it).append('"') }
            val buffer = Buffer()
            body.writeTo(buffer)
            // Each single quote in the body closes the quoted text, adds an escaped quote and
            // reopens it, so it's becomes 'it'\''s' and the shell string stays whole.
            curl.append(" --data '").append(buffer.readUtf8().replace("'", "'\\''")).append('\'')
        }
        curl.append(" \"").append(request.url()).append('"')
        Log.d(tag, curl.toString())
        return chain.proceed(request)
    }
}
