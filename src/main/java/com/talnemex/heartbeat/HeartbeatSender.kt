package com.talnemex.heartbeat

import com.talnemex.utils.DebugLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends the heartbeat requests of the playback sessions: a GET of the session's URL with the
 * playback position in seconds; answers are not read and failures are only logged.
 */
internal object HeartbeatSender {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun send(url: String?, positionMs: Int) {
        val httpUrl = url?.let { HttpUrl.parse(it) } ?: return
        val request = Request.Builder()
            .url(httpUrl.newBuilder().addQueryParameter("position_sec", (positionMs / 1000).toString()).build())
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                DebugLog.e(this@HeartbeatSender, "heartbeat failed ", url, e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}
