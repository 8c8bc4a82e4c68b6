package com.talnemex.utils

import com.talnemex.v3.items.ConfigItem
import rx.Observable

/** The name some callers use for [ConfigLoader]. */
typealias ConfigManager = ConfigLoader

/** The shared config load of [ConfigLoader.configAsync]. */
val configAsync: Observable<ConfigItem>
    get() = ConfigLoader.configAsync
