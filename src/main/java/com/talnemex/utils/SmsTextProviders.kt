package com.talnemex.utils

import android.content.Context
import com.talnemex.v3.items.ConfigItem

/** Registry of the texts shown for SMS confirmation; a provider is picked by the config it serves. */
class SmsTextProviders private constructor() {

    /** Gives the SMS confirmation text for the configs it accepts. */
    interface Provider {
        fun accepts(config: ConfigItem): Boolean
        fun getText(context: Context): String
    }

    private val providers = mutableListOf<Provider>()

    @Synchronized
    fun register(provider: Provider) {
        providers += provider
    }

    /** The first registered provider that accepts [config], or null. */
    @Synchronized
    fun providerFor(config: ConfigItem): Provider? = providers.firstOrNull { it.accepts(config) }

    companion object {
        private val shared by lazy { SmsTextProviders() }

        @JvmStatic
        fun getInstance(): SmsTextProviders = shared
    }
}
