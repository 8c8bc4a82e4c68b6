/*
 * Connects the Play services SMS Retriever to code listeners: startSmsRetriever begins listening,
 * a per-listener receiver takes the SMS_RETRIEVED broadcast, extractCode pulls the digits out and
 * the listener receives them. The listenerReceivers map holds one receiver per listener so that
 * exact receiver can be unregistered later, and every registration goes through the application
 * context.
 */
package com.talnemex.v3.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.SmsCodeListener
import com.talnemex.utils.Log
import java.util.regex.Pattern

object SmsRetrieverHelper {
    /** Receivers registered for each listener, so the same listener can be unregistered. */
    private val listenerReceivers = HashMap<SmsCodeListener, BroadcastReceiver>()

    fun extractCode(smsText: String): String? {
        // Takes the first run of digits, capped at its first ten: "Your code 123456 ends" gives
        // "123456", while text whose digit runs are all shorter than four gives null.
        val pattern = Pattern.compile("(\\d{4,10})")
        var code: String? = null
        val matcher = pattern.matcher(smsText)
        if (matcher.find()) {
            code = matcher.group(0)
        }
        return code
    }

    fun registerReceiver(receiver: BroadcastReceiver) {
        val intentFilter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
        // The permission argument means only senders holding that permission can deliver this
        // broadcast.
        BaseApplication.instance.applicationContext.registerReceiver(
                receiver,
                intentFilter,
                "com.google.android.gms.auth.api.phone.permission.SEND",
                null
        )
    }

    fun startSmsRetriever() {
        val client = SmsRetriever.getClient(BaseApplication.instance.applicationContext)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            Log.debugFor(
                    this,
                    "sms retriever started successfully"
            )
        }
        task.addOnFailureListener { exception -> Log.errorFor(this, exception) }
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        BaseApplication.instance.applicationContext.unregisterReceiver(receiver)
    }

    /** Registers a receiver that reads the retrieved SMS text and hands its code to the listener. */
    fun registerReceiver(listener: SmsCodeListener) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without message text is ignored, and so is text with no code, so the
                // listener is called only with a found code.
                val text = intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                extractCode(text)?.let { listener.onCodeReceived(it) }
            }
        }
        // Registering the same listener again replaces its receiver and unregisters the old one,
        // so the listener is not called twice per message.
        listenerReceivers.put(listener, receiver)?.let { unregisterReceiver(it) }
        registerReceiver(receiver)
    }

    fun unregisterReceiver(listener: SmsCodeListener) {
        listenerReceivers.remove(listener)?.let { unregisterReceiver(it) }
    }
}
