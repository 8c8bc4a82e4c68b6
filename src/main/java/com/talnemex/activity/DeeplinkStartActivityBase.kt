/*
 * Base for activities that open deeplinks. Only ACTION_VIEW intents go through
 * CountryAvailabilityUtils.launchIfAvailable, which runs in a main-thread coroutine. Every other
 * intent finishes at once.
 */
package com.talnemex.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.utils.CountryAvailabilityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class DeeplinkStartActivityBase : AppCompatActivity(), CoroutineScope {
    private val job: Job = Job()

    /**
     * The coroutine runs on the main thread, and cancelling job in onDestroy stops it.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            launch {
                CountryAvailabilityUtils.launchIfAvailable {
                    handleDeeplink()
                }
                // Runs inside the coroutine once launchIfAvailable returns, whether or not
                // handleDeeplink was called.
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    abstract fun handleDeeplink()
}
